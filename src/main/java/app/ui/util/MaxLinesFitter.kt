/*
 * Once the TextView is laid out, limits maxLines to the number of whole lines its height holds,
 * then sets the text again so it is laid out under that limit. It removes itself on the first
 * callback, so this runs once.
 */
package app.ui.util

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Build
import android.view.ViewTreeObserver
import android.widget.TextView

class MaxLinesFitter(
    private val textView: TextView,
) : ViewTreeObserver.OnGlobalLayoutListener {
    @SuppressLint("ObsoleteSdkInt")
    override fun onGlobalLayout() {
        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val lineHeight =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val rect = Rect()
                textView.getLineBounds(0, rect)
                rect.bottom - rect.top
            } else {
                textView.lineHeight
            }

        // A zero or negative height would divide by zero or give a negative limit, so nothing
        // changes.
        if (lineHeight <= 0) return

        // Integer division drops partial lines: a height of 250 and a line height of 60 give 4.
        textView.maxLines = textView.height / lineHeight

        textView.text.also {
            textView.text = ""
            textView.text = it
        }
    }
}
