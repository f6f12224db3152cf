/*
 * Routes one View click to one of many screens and dialogs. The integer type chosen at
 * construction picks a branch, and on each click target is cast to that branch's class. A wrong
 * pairing of type and target fails only at click time, with a ClassCastException. Any type without
 * a branch of its own falls to the else branch and treats target as a MobilePlaybackFragment. The
 * dispatcher keeps no state of its own; each branch reads or changes state on its target.
 */
package app.ui.util

import alert.AlertBuilder
import alert.MobiAlertDialog
import alert.SimpleAlert
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.ui.PlayerControlView
import navigation.ContentNavigator
import navigation.PlaybackRequest
import app.nielsen.NielsenOptOutFragment
import app.pin.ConfirmPinActivity
import app.pin.CreatePinActivity
import app.pin.PinChallengeDialog
import app.playback5.BackgroundPlaybackFragment
import app.playback5.DismissCallback
import app.recording2.SettingsFragmentController
import app.ui.search.RecentFragment
import app.ui.terms.TermsOfServiceFragment
import app.ui2.ButtonPresenter
import com.google.android.material.search.SearchView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.BaseContentFragment2
import com.symerex.client.connect.mobile.ForceUpgradeActivity
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.connect.mobile.recordings.MovieRecordingDetailsFragment
import com.symerex.client.connect.mobile.recordings.PlaybackResultListener
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.settings.legal.DNSFragment
import com.symerex.client.connect.tv.settings.legal.LegalFragment
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import com.symerex.client.connect.tv.settings.parental.PinKeypadBinder
import com.symerex.client.util.StringUtils
import nielsen.NielsenMediaTracker
import playback2.AudioTrackDialog

/**
 * Click listener that dispatches to one of several targets, selected by [type].
 */
class ClickDispatcher(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val callback = target as RecordActionCallback
                // Only the view with this id reports -1 and dismisses; clicks from any other view
                // routed here do nothing. Dismiss still runs when listener is null.
                if (v.id == 2131427753) {
                    callback.listener?.onResult(-1)
                    callback.dismiss()
                }
            }
            1 -> {
                val dialog = target as MobiAlertDialog
                // Forwards the click as the negative button, passing the dialog itself as the
                // source; nothing happens if no buttonListener is set.
                dialog.buttonListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
            }
            2 -> (target as SearchView).show()
            3 -> {
                val fragment = target as LiveTvFragment
                // When shouldIgnoreClick returns true, none of the three menu steps run.
                if (!ClientUtils.shouldIgnoreClick()) {
                    // Re-selects the already selected item with the flag true, then hides the menu
                    // and records it as not shown.
                    fragment.selectItem(fragment.selectedItem, true)
                    fragment.hideMenu()
                    fragment.setMenuShown(false)
                }
            }
            4 -> {
                val presenter = target as ButtonPresenter
                // The package name comes from client config; if the package manager has no launch
                // intent for it, the click does nothing.
                val packageName = AppManager.dependencies.getClientConfig()
                    .getString("external_local_channels_app_package_name_mobile")
                presenter.fragment.packageManager.getLaunchIntentForPackage(packageName)?.let { presenter.fragment.startActivity(it) }
            }
            6 -> {
                val fragment = target as BackgroundPlaybackFragment
                // The !! throws if there is no current content; the next episode is that content's
                // fallbackContent.
                val nextEpisode = fragment.getCurrentContent()!!.fallbackContent
                AppLogger.getInstance()
                    .debug("BackgroundPlaybackFragment", "Starting playback for next episode: $nextEpisode")
                val request = PlaybackRequest(nextEpisode)
                request.autoStart = true
                // Current playback is stopped before the new auto-starting request is handed to
                // the navigator.
                fragment.stopPlayback()
                ContentNavigator.navigate(request, fragment.navigator, fragment.mainController)
            }
            7 -> {
                val fragment = target as BaseContentFragment2
                // A null tag becomes the string "null", so it fails to parse and, like any
                // non-numeric tag, gives position 0. Tag "3" gives position 3.
                val tag = v.tag.toString()
                var position = 0
                try {
                    position = Integer.parseInt(tag)
                } catch (e: Exception) {
                    // a non-numeric tag falls back to the first item
                }
                // Tracking needs both an item and its id; playback below needs only the item.
                val data = fragment.items[position] as ContentData?
                if (data != null && data.id != null) {
                    fragment.trackItemSelected(position, data)
                }
                val item = fragment.items[position] as ContentData?
                if (item != null) {
                    // Plays with no result listener and the flag false.
                    PlaybackFlow.playContent(fragment.hostActivity, item, null, false)
                } else {
                    AppLogger.getInstance()
                        .warn("a", "BaseContentFragment, onItemClick(), Item is null! Position={}", position)
                }
            }
            8 -> {
                val activity = target as ForceUpgradeActivity
                val intent = Intent("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED")
                // LocalBroadcastManager delivers only to receivers registered in this app process;
                // the activity finishes after sending.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                activity.finish()
            }
            9 -> {
                val fragment = target as MovieRecordingDetailsFragment
                // The play button stops taking clicks before playback starts, so repeated taps
                // don't start it twice; PlaybackResultListener wrapping the fragment gets the
                // outcome.
                fragment.playMovieButton.isClickable = false
                PlaybackFlow.playContent(fragment.activity, fragment.content, PlaybackResultListener(fragment), true)
            }
            10 -> {
                // The cast checks only for a one-argument function; a function expecting another
                // parameter type fails when called, not here.
                @Suppress("UNCHECKED_CAST")
                val action = target as (View) -> Unit
                action(v)
            }
            11 -> {
                val fragment = target as LegalFragment
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                // Records which view was clicked before any navigation happens.
                fragment.lastClickedViewId = v.id
                val legalView = fragment.legalView
                // Buttons are matched by identity against the legal view's fields; a view matching
                // none of them gets only the two steps above.
                if (v === legalView.dnsButton) {
                    fragment.navigator.showFragment(DNSFragment(), true)
                } else if (v === legalView.privacyCenterButton) {
                    fragment.openLegalScreen("screen_privacy_center")
                } else if (v === legalView.privacyPolicyButton) {
                    fragment.openLegalScreen("screen_privacy_policy")
                } else if (v === legalView.termsButton) {
                    fragment.navigator.showFragment(TermsOfServiceFragment(), true)
                } else if (v === legalView.accessibilityButton) {
                    fragment.openLegalScreen("screen_accessibility_statement")
                } else if (v === legalView.nielsenButton) {
                    // Non-empty localized text opens the about screen; only empty text leads to
                    // the opt-out check.
                    val nielsenText = AppManager.dependencies.getLocalizedStrings().getString(2132017181)
                    if (nielsenText.length > 0) {
                        fragment.openLegalScreen("screen_about_nielsen_measurement")
                    } else {
                        val optOutUrl = NielsenMediaTracker.getInstance().let { NielsenMediaTracker.getOptOutUrl() }
                        // A valid opt-out URL opens the opt-out fragment. Otherwise a cancelable
                        // alert is shown, and its dismissal goes to DismissCallback with the
                        // fragment and 3.
                        if (StringUtils.isValidUrl(optOutUrl)) {
                            fragment.navigator.showFragment(NielsenOptOutFragment(), true)
                        } else {
                            val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
                            builder.messageId = 2132017180
                            builder.title = "Invalid URL"
                            builder.cancelable = true
                            builder.dismissListener = DismissCallback(fragment, 3)
                            builder.showAlert()
                        }
                    }
                }
            }
            12 -> {
                val binder = target as PinKeypadBinder
                // The !! throws if the entry view is not bound yet.
                val pinView = binder.pinEntryView!!
                val currentText = pinView.text.toString()
                // The tag must be a String, or this cast throws.
                val key = v.tag as String
                // A tag matching the number pattern is appended. Any other tag removes the last
                // character, and does nothing on empty text. Example: text "12" with tag "5" gives
                // "125"; a non-numeric tag gives "1".
                if (Regex("[-+]?\\d*\\.?\\d+").matches(key)) {
                    pinView.setText(currentText + v.tag)
                } else if (currentText.length > 0) {
                    pinView.setText(currentText.dropLast(1))
                }
            }
            13 -> {
                val fragment = target as PinChallengeFragment
                // Each click flips the flag, and the info view's visibility follows it.
                fragment.isInfoVisible = !fragment.isInfoVisible
                val binding = fragment.binding
                binding.infoView.visibility = if (fragment.isInfoVisible) View.VISIBLE else View.GONE
            }
            14 -> {
                val fragment = target as RecentFragment
                // The view steps are skipped when viewHolder is null, but storage is cleared
                // either way.
                fragment.viewHolder?.let { it.clearButton.visibility = View.INVISIBLE }
                fragment.recentManager.storage.clear()
                fragment.viewHolder?.let { it.searchInput.requestFocus() }
            }
            15 -> (target as PinChallengeDialog).cancel()
            16 -> (target as ConfirmPinActivity).confirmPin()
            17 -> (target as CreatePinActivity).pinEntryView.clearPin()
            18 -> (target as SettingsFragmentController).openSettings()
            19 -> (target as AudioTrackDialog).cancel()
            else -> {
                val fragment = target as MobilePlaybackFragment
                // Restarts playback with the fragment's own playbackContent.
                fragment.startPlayback(fragment.playbackContent)
            }
        }
    }
}
