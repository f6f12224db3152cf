/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. The constructor
 * pairs an untyped target with an integer action type, and onClick casts the target to the class
 * that type expects and calls into it. No state is kept in the listener itself, so the only
 * contract is that the creator passes a target of the matching class. A mismatched or null target
 * fails the cast with an exception when the click arrives. Type 4, and any number not listed,
 * falls through to the ShortTermsFragment branch.
 */
package alert

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import com.google.android.material.search.SearchView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeStartedEvent
import com.symerex.client.connect.core.recording.seriesoptions.SeriesChannelSelector
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.TimeUtils
import com.symerex.client.connect.mobile.BaseContentFragment2
import com.symerex.client.connect.mobile.ForceUpgradeActivity
import com.symerex.client.connect.mobile.settings.TermsOfServiceAgreementFragment
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import com.symerex.client.connect.tv.settings.AgreementFragment
import com.symerex.client.connect.tv.settings.parental.ChangePinFragment
import com.symerex.client.connect.tv.settings.parental.ParentalControlsFragment
import com.symerex.client.connect.tv.settings.parental.ParentalToggleFragment
import app.alerts.EanAlertController
import app.alerts.EanAlertFragment
import app.deeplink2.DeepLinkBuilder
import app.dispatch.ActionRunnable
import app.pin.BasePinActivity
import app.pin.PinChallengeDialog
import app.ui.search.RecentSearchesAdapter as ListAdapter2
import app.ui.terms.ShortTermsFragment
import app.ui.terms.TermsOfServiceFragment

// Shared click listener; the action type selects which screen's handler runs.
class ActionClickListener(val target: Any?, val actionType: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionType) {
            0 -> {
                // MobiAlertDialog installs this type-0 listener on its neutral button only when
                // dismissOnButtonPress is false, so the buttonListener gets the neutral press and
                // the dialog is not closed automatically.
                val alert = target as MobiAlertDialog
                alert.buttonListener?.onClick(alert, DialogInterface.BUTTON_NEUTRAL)
            }
            1 -> {
                val fragment = target as EanAlertFragment
                AppLogger.getInstance().info("EANAlertRenderer", "Start Force Tuned Channel")
                // The flag is set synchronously, before the tune is posted to run on a later
                // main-loop pass.
                EanAlertController.forceTuned = true
                val tuner = EanAlertController.tuner
                val channel = fragment.epgState
                // Posting to the main looper defers the tune until after this click callback has
                // returned, even though clicks already arrive on the main thread.
                Handler(Looper.getMainLooper()).post(ActionRunnable(1, tuner, channel, false))
                // The timer is disposed and the field cleared, so the fragment holds no reference
                // to the finished subscription.
                fragment.timerDisposable?.dispose()
                fragment.timerDisposable = null
            }
            2 -> {
                val searchView = target as SearchView
                searchView.clearText()
                // After the text is cleared, focus and the keyboard come back only when the view
                // is set to show the keyboard automatically.
                if (searchView.isAutoShowKeyboard) {
                    searchView.requestFocusAndShowKeyboard()
                }
            }
            3 -> {
                val overlay = target as TransitionOverlayLayout
                // The !! throws if the overlay has no presenter attached.
                val uiInterface = overlay.overlayPresenter!!
                val packageName = AppManager.dependencies.getClientConfig().getString("external_local_channels_app_package_name_tv")
                // The package name comes from client config. If no launch intent exists for that
                // package, getLaunchIntentForPackage returns null and nothing is started.
                uiInterface.activity.packageManager.getLaunchIntentForPackage(packageName)?.let { uiInterface.activity.startActivity(it) }
            }
            5 -> {
                val fragment = target as SeriesChannelSelector
                fragment.presenter.navigator.navigateBack()
            }
            6 -> {
                (target as SeriesOptionsPresenter).navigator.navigateForward()
            }
            7 -> {
                val fragment = target as BaseContentFragment2
                // The clicked view's tag holds the item position. A view without a tag does
                // nothing, and a tag that is not an integer falls back to index 0, so a tag of
                // "abc" opens the first item.
                v.tag?.let { tag ->
                    val index = tag.toString().toIntOrNull() ?: 0
                    val data = fragment.items[index] as ContentData?
                    if (data != null && data.id != null) {
                        fragment.onItemSelected(index, data)
                        // The selection is reported to the fragment first. Then a content-details
                        // deep link is built from the item and opened in the fragment's host
                        // context.
                        DeepLinkBuilder.openLink(fragment.hostContext, DeepLinkBuilder.buildContentDetailsLink(data, null, false), null, null)
                    }
                }
            }
            8 -> {
                val activity = target as ForceUpgradeActivity
                val appPrefs = AppPreferences.instance
                UpgradeManager.instance.openUpgradeUrl(activity)
                val currentTime = TimeUtils.now()
                // apply() updates the in-memory preferences at once and writes them to disk
                // asynchronously.
                val editor = appPrefs.editor
                editor.putLong("app_upgrade_start_timestamp", currentTime)
                editor.apply()
                var previousVersion = appPrefs.preferences.getString("LAST_LAUNCHED_APP_VERSION", "UNKNOWN")
                // A missing stored version reads back as the default "UNKNOWN", which becomes an
                // empty string, so the activity never carries that marker.
                if (previousVersion == "UNKNOWN") {
                    previousVersion = ""
                }
                activity.lastAppVersion = previousVersion!!
                // Upgrade info pairs the running client version with the previous one before the
                // started event is logged.
                AppLogger.getInstance().upgradeInfo.update(DeviceUtils.getClientVersion(activity.applicationContext), activity.lastAppVersion, null, true)
                AppLogger.getInstance().logEvent(AppUpgradeStartedEvent())
            }
            9 -> {
                val fragment = target as TermsOfServiceAgreementFragment
                DeepLinkBuilder.openLink(fragment.activity, DeepLinkBuilder.buildHelpLink(), null, null)
            }
            10 -> {
                val fragment = target as AgreementFragment
                fragment.getOptions().declineListener?.onDecline()
                // The decline listener runs before the button is made unclickable, so a second tap
                // cannot decline twice. The app exits only when the options ask for exit on
                // decline.
                fragment.declineButton.isClickable = false
                if (fragment.getOptions().exitOnDecline) {
                    fragment.uiInterface?.exit(true)
                }
            }
            11 -> {
                val fragment = target as ParentalControlsFragment
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                fragment.focusViewId = v.id
                
                // The clicked view is matched against the three binding views. thirdView opens the
                // toggle screen, firstView opens the PIN change screen and secondView opens the
                // parental dialog with a type-2 DismissHandler. A view matching none of them does
                // nothing.
                when {
                    v.equals(fragment.binding.thirdView as AnimatedTextView) -> fragment.uiInterface!!.showFragment(ParentalToggleFragment(), true)
                    v.equals(fragment.binding.firstView) -> fragment.uiInterface!!.showFragment(ChangePinFragment(), true)
                    v.equals(fragment.binding.secondView as AnimatedTextView) -> {
                        ParentalControls.showParentalDialog(fragment.activity, DismissHandler(fragment, 2))
                    }
                }
            }
            12 -> {
                val adapter = target as ListAdapter2
                // The view must be a TextView, and its current text becomes the chosen query.
                val text = (v as TextView).text.toString()
                adapter.listener.onQueryClicked(text)
            }
            13 -> {
                (target as BasePinActivity).pinEntryView.reset()
            }
            14 -> {
                (target as PinChallengeDialog).cancel()
            }
            else -> {
                val fragment = target as ShortTermsFragment
                // The terms fragment is configured with isActive and keyHandlingEnabled false
                // before it is shown through uiInterface, which must be non-null.
                val termsFragment = TermsOfServiceFragment().apply {
                    isActive = false
                    keyHandlingEnabled = false
                }
                fragment.uiInterface!!.showFragment(termsFragment, true)
            }
        }
    }
}
