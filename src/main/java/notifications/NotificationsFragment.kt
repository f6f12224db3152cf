package notifications

import androidx.fragment.app.Fragment

/**
 * The notifications screen as app.dispatch.MultiTypeCallback kind 8 (its only user) reaches it: the
 * screen's [badge] counts the unread notifications out of the total.
 */
class NotificationsFragment : Fragment() {

    val badge = Badge()

    /** The unread and total notification counts the badge shows. */
    class Badge {
        var unread = 0
            private set
        var total = 0
            private set

        fun update(unread: Int, total: Int) {
            this.unread = unread
            this.total = total
        }
    }
}
