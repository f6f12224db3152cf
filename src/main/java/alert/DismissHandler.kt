/*
 * Runs one of three dismiss reactions chosen by kind. Kind 0 marks an AlertPresenter as no longer
 * shown, kind 1 moves a EULA state machine on, and every other kind deselects the second view of a
 * parental controls fragment.
 */
package alert

import android.content.DialogInterface
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.mobile.EulaStateMachine
import com.symerex.client.connect.tv.settings.parental.ParentalControlsFragment
import app.statemachine.StateMachine

/** Dismiss listener whose behaviour is selected by [kind]. */
class DismissHandler(val target: Any?, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface?) {
        val eulaStateMachine: EulaStateMachine
        val fragment: ParentalControlsFragment
        // Any kind other than 0 and 1 reaches the parental controls branch, so an unexpected kind
        // fails at that cast.
        if (kind != 0) {
            if (kind != 1) {
                fragment = target as ParentalControlsFragment
                (fragment.binding.secondView as AnimatedTextView).setSelected(false)
            } else {
                eulaStateMachine = target as EulaStateMachine
                // Pending states choose the transition: if any remain it is showToShow, otherwise
                // showToIdle.
                if (!eulaStateMachine.pendingStates.isEmpty()) {
                    (eulaStateMachine.stateMachine as StateMachine).transition("showToShow")
                } else {
                    (eulaStateMachine.stateMachine as StateMachine).transition("showToIdle")
                }
            }
        } else {
            (target as AlertPresenter).shown = false
        }
    }
}
