/*
 * Routes callbacks from several listener interfaces to one target object, which each entry point
 * casts to the class it expects. Only accept branches on kind: 0, 1, 6, 7 and 8 pick their own
 * handlers, and every other value falls through to the featured-page refresh. The other overrides
 * ignore kind, so each instance must be built with the target type that matches the interface it
 * is registered under, or the cast throws.
 */
package app.lineup

import alert.AlertDialogBase
import android.net.Uri
import android.widget.EditText
import app.callbacks.CompletionCallback
import tasks.TaskChain
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.lineup.UnselectedOttApps as EpgBatch
import app.overlay.InfoOverlayManager
import app.pin.ConfirmPinActivity
import app.pin.CreatePinActivity
import app.recording2.SeriesRecordingDetailsRecordedFragment
import app.recording2.SettingsFragmentController
import app.startup.LoginTaskRunner
import app.ui.search.RecentFragment
import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RetryCallback
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.Supplier2
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import com.symerex.client.util.TimeUtils
import java.util.LinkedList
import tv.inline.ContentWrapper
import tv.inline.CymeVanPresenter
import ui.channelnumber.ChannelNumberPresenter

/**
 * Class for callbacks that forward to existing functions on other classes
 */
class ForwardingCallback(
    val target: Any,
    val kind: Int
) : Consumer2<Any>, Supplier2<Any?>, CustomPinEditTextView.ClickHandler,
    RecordingResultCallback, RetryCallback, AlertDialogBase.ButtonListener {

    override fun accept(o: Any) {
        when (kind) {
            0 -> {
                val provider = target as OttAppProvider
                // The string is parsed as JSON into the batch class and stored on the provider
                // before the load hook gets it, so the hook finds the batch already set.
                val batch = GsonBuilder().create().fromJson(o as String, EpgBatch::class.java)
                provider.epgBatch = batch
                provider.onEpgBatchLoaded(batch)
            }
            // Example: typing "007" tunes "7", and the raw "007" is passed as the second argument.
            1 -> {
                // strip the leading zeros of the typed channel number
                val sequence = (o as String).toCharArray().asSequence()
                    .dropWhile { it == '0' }
                (target as ChannelNumberPresenter)
                    .tuneChannel(sequence.joinToString(separator = ""), o)
            }
            6 -> (target as MobilePlaybackFragment).onPlaybackError()
            7 -> {
                val runner = target as LoginTaskRunner
                // Runs at most once per runner: started is set before the chain starts, so later
                // calls do nothing, while calls made before login leave started false.
                if (LoginStatus.LoggedIn.equals(runner.loginController.loginStatus) && !runner.started) {
                    runner.started = true
                    val chain = TaskChain(3)
                    val syncTask = runner.SyncTask()
                    (chain.tasks as LinkedList<Any?>).add(syncTask)
                    LoginTaskRunner.prepare()
                    // Completion comes back to the same runner through CompletionCallback with
                    // kind 1, attached before the chain starts.
                    chain.callback = CompletionCallback(runner, 1)
                    chain.start()
                }
            }
            8 -> {
                val item = o as ContentWrapper
                val epg = target as CymeVanPresenter
                // The info view is unbound from its old item before the new item is bound, and its
                // focus-up target is reset to the anchor view.
                epg.viewController.unbind(epg.infoView)
                epg.infoView.setFocusUpView(epg.anchorView)
                val infoView = epg.infoView
                epg.viewController.bind(infoView, item)
                // The pending-update flag is cleared only after binding, and the view is attached
                // to the inline host last.
                epg.infoView.setPendingUpdate(false)
                epg.inlineHost.attachView(infoView)
            }
            else -> {
                // Nothing happens while the fragment is hidden.
                val featured = target as FeaturedFragment
                if (featured.isVisible) {
                    // The scroll state is saved before any refresh; the list must already have a
                    // layout manager.
                    featured.savedScrollState = featured.recyclerView.layoutManager!!.onSaveInstanceState()
                    featured.dataStale = false
                    // A refresh already running is not restarted, but lastRefreshTime is still set
                    // to now.
                    if (!featured.isRefreshing) {
                        featured.refreshContent()
                    }
                    featured.lastRefreshTime = TimeUtils.now()
                }
            }
        }
    }

    /**
     * Only success acts: the selection is cleared and the browse stack goes back one level if it
     * can; code and message are not used.
     */
    override fun onResult(code: Int, message: String?, success: Boolean) {
        val details = target as SeriesRecordingDetailsRecordedFragment
        if (success) {
            details.selectedItems.clear()
            if (details.browseController.canHandleBack(true)) {
                details.browseController.goBack(false)
            }
        }
    }

    /**
     * Nothing happens unless the TV controller and the activity are both present; then a deeplink
     * handler built from the controllers routes a page link made from a string resource.
     */
    override fun onRetry() {
        val settingsController = target as SettingsFragmentController
        if (settingsController.tvController != null && settingsController.activity != null) {
            TVDeeplinkActionHandler(
                settingsController.requireActivity(),
                settingsController.browseController, settingsController.tvController,
                settingsController.loginController, AppManager.dependencies.getClientConfig()
            ).route(Uri.parse(app.deeplink2.DeepLinkBuilder.buildPageLink(app.deeplink2.DeepLinkBuilder.appManager.getString(2132018256), null)), settingsController.tvController.activity, false)
        }
    }

    /**
     * The pin must be non-null, since it is forced when the confirm step is built.
     */
    override fun onPinEntered(pin: String?) {
        val thing = target as CreatePinActivity
        // The keyboard is hidden before the confirm step is shown with the same activity and the
        // entered pin.
        ClientUtils.hideKeyboard(thing.pinEntryView)
        InfoOverlayManager.instance.show(ConfirmPinActivity(thing.activity, pin!!))
    }

    /**
     * The button index is ignored: any button clears the input field and gives it focus.
     */
    override fun onButtonClick(which: Int) {
        val profileFragment = target as ProfileDetailsFullViewFragment
        (profileFragment.binding.inputField as EditText).text.clear()
        (profileFragment.binding.inputField as EditText).requestFocus()
    }

    override fun get(): Any? {
        val outerFrag = target as RecentFragment
        // Null is returned unless the content fragment is added and the found fragment is a RowsSupportFragment.
        outerFrag.contentFragment?.let {
            if (it.isAdded && it.childFragmentManager != null) {
                val inner = it.childFragmentManager.findFragmentById(2131428142)
                if (inner is androidx.leanback.app.RowsSupportFragment) {
                    return inner
                }
            }
        }
        return null
    }
}
