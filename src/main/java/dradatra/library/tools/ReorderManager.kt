/*
 * Makes RecyclerView items reorderable by drag, using an ItemTouchHelper attached in the
 * constructor. A drag starts only when start() is called. Each move the helper reports is broken
 * into single steps sent to onMove, so the listener can swap neighbours one at a time. When the
 * drag ends, onMoveFinished gets the gesture's first start position and last target position. The
 * from and to fields carry that span across callbacks and are reset in every clearView. The lifted
 * item fades to onMoveAlpha and later returns to full opacity, with or without animation depending
 * on finishAnimate.
 */
package dradatra.library.tools

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * ReorderManager
 *
 * @param recyclerView RecyclerView
 * @param onMoveAlpha Float
 * @param finishAnimate Boolean
 * @param onReorderListener OnReorderListener
 * @constructor
 */
class ReorderManager(
    recyclerView: RecyclerView,
    onMoveAlpha: Float,
    finishAnimate: Boolean,
    onReorderListener: OnReorderListener,
) {
    private val log = Log(ReorderManager::class.java.simpleName)

    private val itemTouchHelper: ItemTouchHelper

    init {
        log.d { "ReorderManager() - onMoveAlpha: $onMoveAlpha, finishAnimate: $finishAnimate" }
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // The position where the current drag began, and its latest target; -1 means the
            // gesture has no accepted move yet.
            private var from = -1
            private var to = -1

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Grid layouts allow moves in all four directions; any other layout manager allows
                // only vertical moves.
                val dragFlags = when(recyclerView.layoutManager) {
                    is GridLayoutManager -> ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
                    else -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }

                val swipeFlags = 0

                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // A target with a negative item id is never a drop point; without stable ids
                // itemId is NO_ID, which is negative, so every move is refused.
                if (target.itemId < 0) return false
                val fromPosition = viewHolder.bindingAdapterPosition
                if (fromPosition == RecyclerView.NO_POSITION) { return false }

                // Only the first accepted move of a gesture sets from; every later move updates
                // only to.
                if (from == -1) from = fromPosition
                val toPosition = target.bindingAdapterPosition
                to = toPosition

                // Example: from 2 to 5 sends (2,3), (3,4), (4,5); from 5 to 2 sends (5,4), (4,3),
                // (3,2).
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        onReorderListener.onMove(i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        onReorderListener.onMove(i, i - 1)
                    }
                }
                return true
            }

            // Long press is disabled, so a drag begins only through start().
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                if (viewHolder != null && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.animate().alpha(onMoveAlpha).setDuration(180)
                }
                super.onSelectedChanged(viewHolder, actionState)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                if (finishAnimate) {
                    viewHolder.itemView.animate().alpha(1f).setDuration(100)
                } else {
                    viewHolder.itemView.alpha = 1f
                }

                // A drag that ended without any accepted move fires no finish callback.
                if (from != -1 && to != -1) {
                    onReorderListener.onMoveFinished(from, to)
                }
                from = -1
                to = -1
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Swiping is disabled
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * The view holder must belong to the RecyclerView this helper was attached to.
     */
    fun start(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }
}
