package app.ui.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * An [ImageSpan] for an icon inside a line of text (the recording dot after a title), drawn
 * [baselineShift] pixels lower than ImageSpan places it; a negative shift raises it.
 */
class IconSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {

    var baselineShift = 0

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        canvas.translate(0f, baselineShift.toFloat())
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
        canvas.restore()
    }
}
