/*
 * Dismiss listener whose kind code decides what target is cast to and what closing the dialog
 * does. Kinds 0 and 1 finish a details activity, kind 2 runs a task dispatcher and then refreshes
 * purchases, and kind 3, kind 4 and any other value clear a PIN entry field.
 */
package app.details2

import android.content.DialogInterface
import app.media.CompletionObserver as m_2
import app.media.CompletionObserver
import app.pin.BasePinActivity
import app.tasks.TaskDispatcher
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import com.symerex.client.connect.tv.settings.parental.PinFragmentBase
import com.symerex.client.vending.VendingManager

class DismissHandler(val target: Any?, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when (kind) {
            0 -> (target as MovieDetailsActivity?)!!.finish()
            1 -> (target as SeriesEpisodeDetailsActivity?)!!.finish()
            2 -> {
                (target as TaskDispatcher?)?.run()
                // The purchase refresh runs even when target is null, because the safe call only
                // skips run().
                VendingManager.getInstance().purchaseManager.refreshPurchases().subscribe(m_2(16), CompletionObserver(3))
            }
            3 -> (target as PinFragmentBase).pinEntryView.setText("")
            4 -> (target as PinChallengeFragment).pinEntryView.setText("")
            else -> (target as BasePinActivity).pinEntryView.setText("")
        }
    }
}
