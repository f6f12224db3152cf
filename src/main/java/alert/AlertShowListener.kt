/*
 * Styles and focuses an alert dialog once it is displayed, then reports it. It tints the platform
 * title dividers. On TV, tagged alerts also get custom button margins and backgrounds, plus one
 * shared focus-scaling animator. Focus then moves to the button chosen by buttonTextOverride, or
 * to the positive one. Afterwards it calls the alert's result listener and stores the dialog on
 * the alert. It also notifies every entry in the manager's alerts list and logs a viewed-alert
 * event with the screen name and message override.
 */
package alert

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.animation.AnimationUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.screen.ViewedAlertEvent
import com.symerex.client.connect.core.util.ClientUtils

class AlertShowListener(val owner: AlertDialogManager, val activity: Activity, val dialog: MobiAlertDialog, val alert: AlertDialogBase, val screenName: String) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface) {
        this.dialog.findViewById<View>(this.activity.resources.getIdentifier("parentPanel", "id", "android"))

        // Divider ids are resolved by name from the android package at runtime and looked up on
        // AlertState.currentDialog; when that is null or the view is absent, the ?. chain skips
        // the tint.
        val top = this.activity.resources.getIdentifier("titleDivider", "id", "android")
        AlertState.currentDialog?.findViewById<View>(top)?.setBackgroundColor(ClientUtils.getColor(this.activity, 2131099896))

        val separator_top = this.activity.resources.getIdentifier("titleDividerTop", "id", "android")
        AlertState.currentDialog?.findViewById<View>(separator_top)?.setBackgroundColor(ClientUtils.getColor(this.activity, 2131099896))

        // Custom margins, backgrounds and focus scaling apply only on TV, and only for alerts with
        // tagged set.
        if (this.alert.tagged && AppManager.isTvDevice()) {

            val context = this.activity.applicationContext

            val positive = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val negative = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            val neutral = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

            ButtonMargins.applyButtonMargins(positive)
            ButtonMargins.applyButtonMargins(negative)
            ButtonMargins.applyButtonMargins(neutral)

            positive.setBackgroundResource(2131230861)
            negative.setBackgroundResource(2131230861)
            neutral.setBackgroundResource(2131230861)

            // Both animations keep their end state through fillAfter, so a button stays at its
            // scaled size after the animation finishes.
            val scaleUpAnim = AnimationUtils.loadAnimation(context, com.symerex.client.connect.mobile.R.anim.alert_button_scale_up)
            scaleUpAnim.isFillEnabled = true
            scaleUpAnim.fillAfter = true

            val scaleDownAnim = AnimationUtils.loadAnimation(context, com.symerex.client.connect.mobile.R.anim.alert_button_scale_down)
            scaleDownAnim.isFillEnabled = true
            scaleDownAnim.fillAfter = true

            val animator = FocusAnimator(scaleUpAnim, scaleDownAnim)

            positive.onFocusChangeListener = animator
            negative.onFocusChangeListener = animator
            neutral.onFocusChangeListener = animator

            // On TV this focus request is followed by the block below, whose request decides the
            // final focused button.
            positive.requestFocus()
        }

        if (AppManager.isTvDevice()) {
            // A nonzero buttonTextOverride is used as a DialogInterface button constant; for
            // example, -3 selects the neutral button. A value with no matching button returns null
            // and moves no focus, and 0 falls back to positive.
            if (this.alert.buttonTextOverride != 0) {
                val button = this.dialog.getButton(this.alert.buttonTextOverride)
                if (button != null) {
                    button.requestFocus()
                }
            } else {
                val button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                if (button != null) {
                    button.requestFocus()
                }
            }
        }

        if (this.alert.resultListener != null) {
            this.alert.resultListener?.onResult(this.dialog)
        }

        // Stored after the result listener has run, so the alert holds this dialog only from this
        // point on.
        this.alert.dialog = this.dialog

        // Each entry in the shared alerts list is told about every alert shown, whichever manager
        // shows it.
        for (listener in AlertDialogManager.alerts) {
            listener.alertShown(this.dialog)
        }

        AppLogger.getInstance().logEvent(ViewedAlertEvent(this.screenName, this.alert.messageOverride))
    }
}
