/*
 * Draws text inside a rounded outlined box. getSize reserves the text width plus padding and
 * margin on both sides. draw paints the transparent fill, then a stroke in strokeColor, then the
 * text, inset by margin plus padding. Paint color and style are put back afterwards, so text drawn
 * later uses them as before.
 */
package app.ui.util

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

class PillSpan(
    private val strokeColor: Int
) : ReplacementSpan() {

    private val fillColor = Color.TRANSPARENT
    val strokeWidth = 3.0f
    val cornerRadius = 4.0f
    val horizontalPadding = 6.0f
    val horizontalMargin = 4.0f

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val measureText = paint.measureText(text, start, end)
        val ascent = paint.ascent()
        val descent = paint.descent()
        val xTranslation = x + horizontalMargin + horizontalPadding
        val yTranslation = y.toFloat()
        // Horizontally the box runs from the margin to one padding past the text; vertically it
        // runs from ascent to descent around baseline y. Example: x=0 and text width 40 give left
        // 4, text at 10, right 56, which leaves the last 4 of the 60 from getSize as margin.
        val rect = RectF(
            x + horizontalMargin,
            ascent + yTranslation - 0.0f,
            measureText + xTranslation + horizontalPadding,
            descent + yTranslation + 0.0f
        )
        val originalColor = paint.color
        val originalStyle = paint.style
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = originalColor
        // Text is drawn filled in the original color, whatever style the paint came in with.
        paint.style = Paint.Style.FILL
        canvas.drawText(text, start, end, xTranslation, y.toFloat(), paint)
        paint.style = originalStyle
    }

    override fun getSize(
        p: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // text must be non-null here; fm is left untouched, and toInt drops any fraction.
        val measureText = getSize(p, text!!, start, end)
        return measureText.toInt()
    }

    private fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int): Float {
        val sz = (horizontalMargin
                + horizontalPadding
                + paint.measureText(text, start, end)
                + horizontalPadding
                + horizontalMargin
                )
        return sz
    }
}
