package app.tv.details

import android.view.View

/**
 * Wraps focus change listener in order to preserve last focused item
 */
class FocusListenerWrapper
/**
 * Constructor
 * @param owner container for the view
 * @param delegateListener original View.OnFocusChangeListener
 */(
    owner: ContentRowPresenter<*, *>,
    delegateListener: View.OnFocusChangeListener?
) : View.OnFocusChangeListener {

    val owner: ContentRowPresenter<*, *> = owner
    val delegateListener: View.OnFocusChangeListener? = delegateListener

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // findFocus gives the innermost focused view; if none is found the owner's id is
            // cleared to null.
            val v = view!!.findFocus()
            owner.lastFocusedId = if (v != null) v.id else null
        }
        // The delegate runs after the id is stored, so wrapping keeps the original focus behavior.
        if (null != delegateListener) {
            delegateListener.onFocusChange(view, hasFocus)
        }
    }

}
