/*
 * Draws a translucent black layer over the whole view with a transparent square hole in the
 * middle. onDraw dims everything and then erases the rectangle whose edges setPunchSize computed
 * from a size and a fraction.
 */
package dradatra.lottery.list.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.ColorUtils

class PunchView : View {
    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    ) {
        // A software layer gives the view its own offscreen bitmap, so CLEAR in onDraw erases
        // pixels to transparent and the content underneath shows through the hole.
        setLayerType(
            LAYER_TYPE_SOFTWARE,
            null
        )
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorUtils.setAlphaComponent(Color.BLACK, 170)
    }
    private val porterDuffMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    /**
     * All edges start at 0, so until setPunchSize runs the cleared rectangle is empty and the
     * whole view stays dimmed.
     */
    private var punchLeft = 0f
    private var punchTop = 0f
    private var punchRight = 0f
    private var punchBottom = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL

        // The whole view is dimmed first and the rectangle cleared second; reversing these would
        // paint over the hole. The dim is drawn without the clear mode of the previous draw.
        paint.xfermode = null
        canvas.drawPaint(paint)
        paint.xfermode = porterDuffMode
        canvas.drawRect(punchLeft, punchTop, punchRight, punchBottom, paint)
    }

    fun setPunchSize(percentage: Float, width: Int, height: Int) {
        // The side is a fraction of the width in portrait, else of the height, centered on the
        // given size; portrait 1080x1920 at 0.6 gives half side 324, so edges 216, 636, 864, 1284.
        val side =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) width else height
        @Suppress("LocalVariableName") val half_width = width / 2
        @Suppress("LocalVariableName") val half_height = height / 2
        @Suppress("LocalVariableName") val half_side = side * percentage / 2
        punchLeft = half_width - half_side
        punchRight = half_width + half_side
        punchTop = half_height - half_side
        punchBottom = half_height + half_side
    }
}
