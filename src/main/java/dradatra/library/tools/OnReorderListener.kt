/*
 * Callbacks for each single-step move during a drag and for the drag's overall span.
 */
package dradatra.library.tools

/**
 * OnReorderListener
 */
interface OnReorderListener {
    fun onMove(fromPosition: Int, toPosition: Int)
    fun onMoveFinished(fromPosition: Int, toPosition: Int)
}
