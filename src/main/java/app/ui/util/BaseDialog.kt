package app.ui.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * The app's dialogs (filters, PIN entry, operator choice, info overlay): a dialog without a title
 * bar in [themeResId], showing [layoutResId] when one is given (0: the subclass sets its content).
 */
open class BaseDialog @JvmOverloads constructor(
    context: Context?,
    themeResId: Int = 0,
    private val layoutResId: Int = 0
) : Dialog(checkNotNull(context) { "A dialog needs a context" }, themeResId) {

    init {
        // before any content: a caller may set the content before show (InfoOverlayManager)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (layoutResId != 0) {
            setContentView(layoutResId)
        }
    }

    /**
     * The screen name a dialog logs when it starts; only the dialogs that log one override it.
     */
    open fun getTitle(): String = throw NullPointerException()
}
