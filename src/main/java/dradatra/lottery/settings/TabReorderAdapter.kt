/*
 * Backs the tab reorder list. Pressing a row's icon records that row's view type and starts a drag
 * through ReorderManager. Each move callback swaps two items only when both share the recorded
 * type, so main, lotto and speetto tabs stay within their own groups while subtitles and other
 * rows stay put. Stable ids come from tab ids and subtitle resources.
 */
package dradatra.lottery.settings

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import dradatra.library.base.ItemViewable
import dradatra.library.tools.OnReorderListener
import dradatra.library.tools.ReorderManager
import dradatra.lottery.R
import dradatra.lottery.list.BaseListAdapter
import dradatra.lottery.list.database.pojo.SubTitle

class TabReorderAdapter private constructor(builder: Builder) : BaseListAdapter(builder) {

    private val reorderManager: ReorderManager
    /**
     * View type of the row whose drag icon was pressed last; it is -1 until the first press.
     */
    private var onDraggingViewType: Int = -1

    init {
        reorderManager = ReorderManager(
            builder.recyclerView,
            0.5F,
            true,
            object : OnReorderListener {
                override fun onMoveFinished(from: Int, to: Int) {}

                override fun onMove(from: Int, to: Int) {
                    val fromType = (_items[from] as ItemViewable).getItemViewType()
                    val toType = (_items[to] as ItemViewable).getItemViewType()
                    // For example, dragging a lotto tab (type 1) onto a subtitle row is refused
                    // because that row's type differs; dragged onto another lotto tab, the two
                    // items are swapped in the backing list and the move is animated.
                    if (onDraggingViewType == fromType && onDraggingViewType == toType) {
                        log.d { "onMove() - from: $from, to: $to" }
                        Collections.swap(_items, from, to)
                        notifyItemMoved(from, to)
                    } else {
                        log.w { "onMove() - Will not move due to different view type." }
                    }
                }
            }
        )
    }

    /**
     * Returns the tab id for tab rows and the subtitle resource id for header rows, which supplies
     * the stable ids the fragment turns on; any other view type that reaches this method throws.
     */
    override fun getItemId(position: Int, viewType: Int): Long {
        val id = when (viewType) {
            0, 1, 2 -> {
                (_items[position] as TabData).tabId
            }
            TYPE_SUB_TITLE -> {
                (_items[position] as SubTitle).subTitle
            }
            else -> {
                throw IllegalStateException("Wrong view type.")
            }
        }
        return id.toLong()
    }

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        inflate: (Int) -> View,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return TabReorderViewHolder(
            inflate(R.layout.list_item_tab_reorder)
        )
    }

    override fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        viewType: Int
    ) {
        when (viewType) {
            0, 1, 2 -> {
                (holder as TabReorderViewHolder).also {
                    it.tabName.setText((_items[position] as TabData).tabName)
                    // Pressing the icon starts the drag; returning false leaves the touch event
                    // unconsumed.
                    it.icon.setOnTouchListener { _, e ->
                        if (e.action == MotionEvent.ACTION_DOWN) {
                            log.d { "onTouch() - position: $position" }
                            onDraggingViewType = getItemViewType(position)
                            reorderManager.start(it)
                        }
                        false
                    }
                }
            }
            else -> {}
        }
    }

    private class TabReorderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tabName: TextView = itemView.findViewById(R.id.tab_reorder_name)
        val icon: View = itemView.findViewById(R.id.tab_reorder_icon)
    }

    class Builder(val recyclerView: RecyclerView) : BaseListAdapter.Builder<Builder>() {
        override fun self(): Builder = this

        fun build(): TabReorderAdapter = TabReorderAdapter(this)
    }
}
