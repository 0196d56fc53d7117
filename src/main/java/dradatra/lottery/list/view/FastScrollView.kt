/*
 * Draws a draggable scroll thumb and an optional text bubble beside a RecyclerView, and keeps the
 * two in sync in both directions. setView inflates the thumb and bubble, and setupWithRecyclerView
 * attaches a scroll listener and takes the adapter as the bubble text source. Scrolling the list
 * moves the thumb in proportion, while dragging the thumb maps the touch height to an adapter
 * position and jumps the list there. The bar shows itself when the list is dragged and fades out
 * once the list is idle. The onDragging flag holds that fade back while a finger is on the thumb.
 */
package dradatra.lottery.list.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dradatra.library.tools.Log
import dradatra.library.tools.layoutInflater

class FastScrollView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
  private val log = Log(FastScrollView::class.java.simpleName)
  /**
   * Cached from onSizeChanged; it stays zero until the first layout pass.
   */
  private var _height = 0
  private lateinit var scrollThumb: View
  private var recyclerView: RecyclerView? = null
  private var bubbleViewable: BubbleViewable? = null
  private var bubbleTextView: TextView? = null
  /**
   * While true, hideScrollBar returns early and the fade listeners leave the bar visible.
   */
  private var onDragging = false
  private var scrollBarAnimator: ObjectAnimator? = null
  private var bubbleAnimator: ObjectAnimator? = null

  init {
    orientation = HORIZONTAL
    clipChildren = false
  }

  private val onScrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      // isClickable acts as the on/off switch: when it is false, both scroll callbacks and the
      // touch handling do nothing extra.
      if (!isClickable) return
      when (newState) {
        // Idle schedules the delayed fade, and dragging shows the bar at once; the settling state
        // leaves it as it is.
        RecyclerView.SCROLL_STATE_IDLE -> hideScrollBar()
        RecyclerView.SCROLL_STATE_DRAGGING -> showScrollBar()
      }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      if (isClickable) {
        updateScrollPosition()
      }
    }
  }

  fun setView(@LayoutRes layoutId: Int, @IdRes bubbleId: Int, @IdRes handleId: Int) {
    // Must run before any size or touch event, because scrollThumb is lateinit and is read there.
    context.layoutInflater.inflate(layoutId, this, true)
    scrollThumb = findViewById<View>(handleId)
    bubbleTextView = findViewById<TextView>(bubbleId)
    bubbleTextView?.visibility = INVISIBLE
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    _height = h
    updateScrollPosition()
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!this.isClickable) return super.onTouchEvent(event)
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        // A drag starts only on the thumb's vertical span and to the right of its start padding.
        // Returning false here means the rest of this gesture is not delivered.
        if (event.x < scrollThumb.x - scrollThumb.paddingStart) return false
        if(event.y < scrollThumb.y) return false
        if (event.y > scrollThumb.y + scrollThumb.height) return false
        onDragging = true
        scrollBarAnimator?.cancel()
        bubbleAnimator?.cancel()
        scrollThumb.isSelected = true
        // Stopping the current fling keeps it from overriding the jump to the touched position.
        recyclerView?.stopScroll()
        setBubbleText(getItemPosition(event.y))
        setScrollPosition(event.y)
        // Recomputed after setScrollPosition, because getItemPosition reads the thumb's new y.
        val pos = getItemPosition(event.y)
        (recyclerView?.layoutManager as LinearLayoutManager)
          .scrollToPositionWithOffset(pos, 0)
        setBubbleText(pos)
        return true
      }

      MotionEvent.ACTION_MOVE -> {
        setScrollPosition(event.y)
        val pos = getItemPosition(event.y)
        (recyclerView?.layoutManager as LinearLayoutManager)
          .scrollToPositionWithOffset(pos, 0)
        setBubbleText(pos)
        return true
      }

      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // The flag is cleared first so that hideScrollBar schedules the fade instead of returning
        // early.
        onDragging = false
        hideScrollBar()
        scrollThumb.isSelected = false
        if (bubbleTextView != null) {
          hideBubble()
        }
        return true
      }
    }
    return super.onTouchEvent(event)
  }

  fun setupWithRecyclerView(recyclerView: RecyclerView) {
    if (this.recyclerView != null) {
      this.recyclerView!!.removeOnScrollListener(onScrollListener)
    }
    this.recyclerView = recyclerView
    this.recyclerView?.addOnScrollListener(onScrollListener)

    // An adapter that does not implement BubbleViewable leaves this null, and then the bubble is
    // never shown.
    bubbleViewable = recyclerView.adapter as? BubbleViewable
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // The bar fades to GONE after 1200 + 150 ms unless a drag or list scroll shows it first.
    hideScrollBar()
  }

  override fun onDetachedFromWindow() {
    // The listener is dropped on detach, so setupWithRecyclerView is needed again after the view
    // is reattached.
    recyclerView?.removeOnScrollListener(onScrollListener)
    if (recyclerView != null) {
      recyclerView = null
    }
    super.onDetachedFromWindow()
  }

  private fun updateScrollPosition() {
    if (bubbleTextView != null) {
      // Skipped while the thumb is selected, so that during a drag the finger, not the list,
      // places the thumb.
      if (scrollThumb.isSelected.not()) {
        val scrollOffset = recyclerView?.computeVerticalScrollOffset() ?: 0
        val scrollRange = recyclerView?.computeVerticalScrollRange() ?: 0
        // With _height 1000, scrollRange 5000 and offset 2000, the position is 1000 × 2000 / 4000
        // = 500.
        setScrollPosition(_height * (scrollOffset / (scrollRange - _height).toFloat()))
      }
    }
  }

  private fun setScrollPosition(y: Float) {
    val handleHeight = scrollThumb.height
    // Centers the thumb on y and clamps it to the view. With _height 1000 and a 100-px handle, y =
    // 980 gives 930, which is clamped to 900.
    scrollThumb.y = getValueInRange(0, _height - handleHeight, (y - handleHeight / 2).toInt()).toFloat()

    bubbleTextView?.let {
      val bubbleHeight = it.height
      it.y = getValueInRange(0, _height - bubbleHeight, (y - bubbleHeight / 2).toInt()).toFloat()
    }
  }

  private fun getItemPosition(y: Float): Int {
    val position: Float
    val itemCount: Int = recyclerView?.adapter?.itemCount ?: 0
    // Ratio of the touch point along the view height; near the bottom it snaps to the last item
    position = if (scrollThumb.y == 0F) {
      0f
    } else {
      val isBottom = scrollThumb.y + scrollThumb.height >= _height - 5
      if (isBottom) 1F else y / _height.toFloat()
    }
    return getValueInRange(0, itemCount - 1, (position * itemCount).toInt())
  }

  /**
   * The value is raised to min and then capped at max, so if max is below min the result is max.
   */
  private fun getValueInRange(min: Int, max: Int, value: Int): Int {
    val minimum: Int = Math.max(min, value)
    return Math.min(minimum, max)
  }

  private fun setBubbleText(position: Int) {
    if(bubbleTextView == null || bubbleViewable == null) return

    val text = bubbleViewable?.getBubbleText(position)
    // Null or empty text from the adapter hides a visible bubble instead of showing blank text.
    if (!text.isNullOrEmpty()) {
      bubbleTextView?.text = text
      // An already visible bubble only gets its text updated and is not faded in again.
      if (bubbleTextView?.visibility == VISIBLE) return
      showBubble()
    } else if (bubbleTextView?.visibility == VISIBLE) {
      hideBubble()
    }
  }

  private fun showBubble() {
    bubbleTextView?.visibility = VISIBLE
    if (bubbleAnimator != null) {
      bubbleAnimator!!.cancel()
    }
    // Always fades in from 0 over 100 ms, whatever alpha a cancelled fade-out had reached.
    bubbleAnimator = ObjectAnimator.ofFloat(bubbleTextView, "alpha", 0f, 1f)
      .setDuration(100)
    bubbleAnimator?.start()
  }

  private fun hideBubble() {
    if (bubbleAnimator != null) {
      bubbleAnimator!!.cancel()
    }
    bubbleAnimator = ObjectAnimator.ofFloat(bubbleTextView, "alpha", 1f, 0f)
      .setDuration(100)
    // The bubble ends up INVISIBLE and the animator field cleared whether the fade finishes or is
    // cancelled.
    bubbleAnimator?.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        bubbleTextView?.visibility = INVISIBLE
        bubbleAnimator = null
      }

      override fun onAnimationCancel(animation: Animator) {
        bubbleTextView?.visibility = INVISIBLE
        bubbleAnimator = null
      }
    })
    bubbleAnimator?.start()
  }

  private fun showScrollBar() {
    if (scrollBarAnimator != null) {
      scrollBarAnimator!!.cancel()
      scrollBarAnimator = null
    }
    // Showing is instant, with no fade-in, unlike hiding.
    if (alpha != 1F) {
      alpha = 1F
    }
    visibility = VISIBLE
  }

  private fun hideScrollBar() {
    if (onDragging) return

    scrollBarAnimator?.cancel()
    scrollBarAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
      .setDuration(ANIMATION_DURATION)
    // The bar waits 1200 ms, fades over 150 ms, and then becomes GONE.
    scrollBarAnimator?.startDelay = FADE_TIMEOUT
    scrollBarAnimator?.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        // A drag that started during the fade keeps the bar visible.
        if (onDragging.not()) {
          visibility = GONE
          scrollBarAnimator = null
        }
      }

      override fun onAnimationCancel(animation: Animator) {
        if (onDragging.not()) {
          visibility = GONE
          scrollBarAnimator = null
        }
      }
    })
    scrollBarAnimator?.start()
  }

  /**
   * Implemented by the adapter; it returns the bubble label for an adapter position, or null or
   * empty for no bubble.
   */
  interface BubbleViewable {
    fun getBubbleText(position: Int): String?
  }

  companion object {
    private const val FADE_TIMEOUT = 1200L
    private const val ANIMATION_DURATION = 150L
  }
}
