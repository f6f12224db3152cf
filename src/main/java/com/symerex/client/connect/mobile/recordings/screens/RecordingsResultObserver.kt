/*
 * Reacts to one observed value in one of four ways, chosen by the integer passed at construction:
 * a long toast on a manage-recordings screen, an empty-list message on a recorded list, a
 * quota-downgrade alert on the TV controller, or an error dialog after a failed profile switch.
 * The target is held as Any and cast inside each branch, so the kind and the target's class must
 * match or the cast throws ClassCastException. Each branch ends with return, so only one reaction
 * runs per change.
 */
package com.symerex.client.connect.mobile.recordings.screens

import alert.AlertBuilder
import alert.SimpleAlert
import android.view.View
import androidx.lifecycle.Observer
import com.symerex.client.connect.core.profile.ProfileSwitchError
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.QuotaChangeType
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.connect.tv.DismissHandler
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.RestUtil
import app.dispatch5.DispatchTask
import app.errors2.RequestTag
import app.error.ErrorDialog
import app.recording.series.ManageRecordingsFragment2

/**
 * _target must be of the class that the chosen _kind expects; kinds 0 to 2 pick fixed branches,
 * and every other value falls to the profile-switch branch.
 */
class RecordingsResultObserver(@JvmField val _target: Any, @JvmField val _kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val target = _target
        when (_kind) {
            0 -> {
                // A null value is treated like false, so no toast is shown.
                val showError = value as Boolean?
                val fragment = target as ManageRecordingsFragment
                if (showError != null && showError) {
                    val context = fragment.requireContext()
                    val message = fragment.manager.getString(2132018220)
                    ToastHelper.show(context, message, ToastHelper.Duration.LONG)
                }
                return
            }
            1 -> {
                val errorState = value as ManageRecordingsViewModel.Error?
                val fragment2 = target as RecordedFragment
                if (errorState != null) {
                    val views = fragment2.views
                    // The message only fills an empty list; when items are present, or views is
                    // null, the error leaves the screen unchanged.
                    if (views != null && views.items.isEmpty()) {
                        val message = fragment2.localizedStrings.getString(2132018769)
                        val textView = views.emptyView
                        textView.setText(message)
                        textView.setVisibility(View.VISIBLE)
                    }
                }
                return
            }
            2 -> {
                val newQuota = value as QuotaChange
                val fragmentTV = target as TvControllerFragment
                val quotaType = newQuota.newQuotaType
                // This is read before any alert, so the dismiss handler learns whether the
                // recordings UI was current when the change arrived.
                val showingRecordingsUI = fragmentTV.uiController.currentFragment is ManageRecordingsFragment2
                if (newQuota.changed) {
                    val downgrade = QuotaChangeType.DOWNGRADE
                    // An alert shows only for a downgrade that happens while the recordings screen
                    // is current or that drops the quota to ZERO; an upgrade, or a downgrade to
                    // another type on some other screen, shows nothing.
                    if (newQuota.quotaChangeType == downgrade && (showingRecordingsUI || quotaType == QuotaType.ZERO)) {
                        // ZERO gets its own message, and every other downgrade uses the shared
                        // one.
                        val messageId = if (quotaType == QuotaType.ZERO) 2132018281 else 2132018219
                        val zx: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
                        zx.message = fragmentTV.appSettings?.getString(messageId)
                        zx.tagged = true
                        zx.dismissListener = DismissHandler(fragmentTV, showingRecordingsUI)
                        zx.showAlert()
                    }
                }
                return
            }
            else -> {
                val result = value as ProfileSwitchError
                val defaultPosition = ProfileActivity.DEFAULT_POSITION
                val activity = target as ProfileActivity
                val profileId = result.profileId
                // The screen leaves its loading state before the dialog appears.
                activity.setItemsClickable(true)
                activity.loadingView!!.setVisibility(View.INVISIBLE)
                val err = result.error
                val diag = RestUtil.diagnosticCode(err)
                val code: String
                // With no diagnostic code the dialog gets an empty error code; otherwise a NET
                // request tag takes the code as its sequence, records the error and supplies the
                // key.
                if (diag == null) {
                    code = ""
                } else {
                    val rt = RequestTag("NET")
                    rt.sequence = diag
                    rt.recordError(err)
                    code = rt.buildKey()
                }
                val errorDialog = ErrorDialog.Builder("Profile selection error: " + err)
                errorDialog.setErrorCode(code)
                // Retry builds a DispatchTask from 13, the activity and the failed profile id, so
                // a retry targets the same profile.
                errorDialog.setRetryAction(DispatchTask(13, activity, profileId))
                errorDialog.show()
                return
            }
        }
    }
}
