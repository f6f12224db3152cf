package app.picker

import android.app.Activity
import android.app.Dialog
import android.view.View

/**
 * A dialog that lets the user pick items: the items already chosen and the ones still available
 * ([lists]), shown by [presenter] into [viewHolder] once they are loaded (app.dispatch4.DispatchRunnable's
 * else arm), which then swaps the progress view for the content.
 */
class SelectionDialog(activity: Activity, val presenter: Presenter) : Dialog(activity) {

    /** The chosen and the still available items. */
    class Lists(val selected: List<Any>, val available: List<Any>)

    /** The dialog's loading indicator and the view the items go into. */
    class ViewHolder(val progressView: View, val contentView: View)

    /** Shows the two lists into the dialog's views. */
    interface Presenter {
        fun bind(selected: List<Any>, available: List<Any>, holder: ViewHolder?, activity: Activity?)
    }

    var lists = Lists(emptyList(), emptyList())
    var viewHolder: ViewHolder? = null
}
