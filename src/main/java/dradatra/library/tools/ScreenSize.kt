package dradatra.library.tools

/**
 * Screen width and height in pixels.
 */
data class ScreenSize(val width: Int, val height: Int)
