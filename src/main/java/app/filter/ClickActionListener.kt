/*
 * Serves as one click listener for many screens, with `mode` choosing what a click does and what
 * type `target` is cast to. Most modes make a single call on the target, such as showing a dialog
 * or fragment, opening a link, toggling a setting, or cycling a filter value. Mode 5 and any mode
 * above 15 reach the final branch, which casts the target to the recording FilterDialog. The
 * target must match the mode, or the click throws a ClassCastException.
 */
package app.filter

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.media3.ui.PlayerControlView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingBinder
import com.symerex.client.connect.mobile.epg.LiveContainerFragment
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment
import com.symerex.client.connect.mobile.settings.PrivacyMenuFragment
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import com.symerex.client.connect.tv.modules.FullViewTitleView
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler as DeeplinkRouter
import com.symerex.client.connect.core.CoreConstants
import com.symerex.client.util.StringUtils
import app.guide.AppUtils
import app.consent.GalmetiaConsentFragmentHost
import app.profile.UiActionRunnable
import app.overlay.InfoOverlayManager
import app.pin.ChangePinActivity
import app.pin.ToggleParentalControlsActivity
import app.recording2.SettingsFragmentController
import app.toggle.ToggleController
import app.galmetia.GalmetiaConsentFragment
import app.deeplink2.DeepLinkBuilder
import app.ui.handlers.ContentRowPresenter
import app.ui.cards2.ChannelCardPresenter
import app.pcd.tv.PcdTvFragment
import app.tv.filter.FilterPresenter
import app.epg.filter.FilterDialog
import app.aggregator.TaskDispatcher
import app.ui.recording.FilterDialog as RecordingFilterDialog

class ClickActionListener(
    val target: Any,
    val mode: Int
) : View.OnClickListener
{
    // Builds a listener in mode 11 with the presenter as target.
    constructor(presenter: ChannelCardPresenter, data: ContentData) : this(presenter, 11)

    override fun onClick(view: View)
    {
        when (mode)
        {
            0 ->
            {
                val overlayLayout = target as TransitionOverlayLayout
                val favoritesManager = overlayLayout.favoritesManager
                // This works as a toggle. If favorites-only is on, it is turned off. If it is off,
                // it is turned on only when `hasOfferedFavorite` is set; otherwise neither the
                // button nor the state changes.
                if (com.symerex.client.connect.core.favorites.FavoritesManager.isFavoriteOnlyModeEnabled(favoritesManager))
                {
                    overlayLayout.buttonFavorite.setSelected(false)
                    EpgStateHolder.getInstance().setFavoriteOnly(false)
                }
                else if (favoritesManager.hasOfferedFavorite)
                {
                    overlayLayout.buttonFavorite.setSelected(true)
                    EpgStateHolder.getInstance().setFavoriteOnly(true)
                }
                // The follow-up action on the overlay runs 50 ms later, on every click, whether or
                // not the state changed.
                overlayLayout.postDelayed(
                    UiActionRunnable(
                        overlayLayout,
                        7
                    ), 50.toLong()
                )
            }
            1 ->
            {
                val controller = target as ToggleController
                controller.show()
            }
            2 ->
            {
                val clickListener = target as FullViewTitleView.ClickListener
                val model = clickListener.owner.linkAction
                // Nothing happens when there is no link action or its URL fails `isValidUrl`.
                if (model != null)
                {
                    val url = model.url as String
                    val deeplinkHandler = model.router as DeeplinkRouter
                    val fragment = model.fragment as PcdTvFragment
                    if (StringUtils.isValidUrl(url))
                    {
                        deeplinkHandler.route(
                            Uri.parse(url),
                            fragment.uiInterface!!.activity,
                            false
                        )
                    }
                }
            }
            3 ->
            {
                val presenter = target as ContentRowPresenter
                presenter.callback.onAction(1, null)
            }
            4 ->
            {
                val liveContainerFragment = target as LiveContainerFragment
                val context = liveContainerFragment.context
                // The dialog is only built while the fragment has a context. A detached fragment
                // ignores the click.
                if (context != null) FilterDialog(context, TaskDispatcher(liveContainerFragment, 8)).show()
            }
            6 ->
            {
                val listener = target as SeriesRecordingBinder
                val model = listener.model

                val options = model.options
                // This flips the series option, then refreshes the view before the announcement
                // below reads its description, so the spoken text is read after the refresh.
                options.setting.enabled = !options.setting.enabled
                listener.updateView()
                val accessibilityHelper =
                    AppManager.dependencies.getAccessibilityHelper()
                // The announcement is made only when both hold: TalkBack is on and the device is
                // Fire TV.
                if (accessibilityHelper.isTalkBackEnabled() && AppManager.isFireTV())
                {
                    accessibilityHelper.announce((listener.view.getDescriptionView()
                        .contentDescription.toString()))
                }
            }
            7 ->
            {
                val obeIntroActivity = target as android.app.Activity
                DeepLinkBuilder.openWebView(
                    obeIntroActivity, obeIntroActivity.getString(R.string.sign_up_terms_link),
                    obeIntroActivity.getString(R.string.app_name), false
                )
                // The same screen name is recorded through both loggers.
                AppUtils.logScreenView("OBE/Privacy Policy")
                AppLogger.instance().logEvent(ViewedScreenEvent("OBE/Privacy Policy"))
            }
            8 -> LoginView.onOperatorLayoutClicked((target as LoginActions), view)
            9 ->
            {
                val menuFragment = target as PrivacyMenuFragment
                val intent = Intent()
                // The intent passed with the link carries `show_action_bar` set to false.
                intent.putExtra("show_action_bar", false)
                DeepLinkBuilder.openLink(
                    menuFragment.activity,
                    DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(R.string.deeplink_privacy_compliance_consent_management_path) + "?isDeepLink=false",
                    null,
                    intent
                )
            }
            10 ->
            {
                val filterPresenter = target as FilterPresenter
                val filterModel = filterPresenter.filterModel
                val activeRating = filterModel.activeRating
                // Cycles to the next rating option, wrapping around at the end
                val ratings = listOf(filterModel.allRatingFilter) + filterModel.getGenreFilters(
                    filterModel.config.ratings
                )
                filterModel.setActiveRating(ratings[(ratings.indexOf(activeRating) + 1) % ratings.size])
            }
            11 ->
            {
                val channelCardPresenter = target as ChannelCardPresenter


                channelCardPresenter.javaClass
            }
            12 ->
            {
                val optionFragment = target as ParentalControlOptionFragment
                val instance = InfoOverlayManager.instance
                val activity = optionFragment.activity


                instance.javaClass
                // The PIN change screen is shown through the shared InfoOverlayManager instance,
                // built with the fragment's activity.
                instance.show(ChangePinActivity(activity!!))
            }
            13 ->
            {
                val pinActivity = target as ToggleParentalControlsActivity
                // Cancel runs first, then the completion callback.
                pinActivity.cancel()
                pinActivity.onComplete.run()
            }
            14 ->
            {
                val settingsFragmentController = target as SettingsFragmentController
                settingsFragmentController.showSettings()
            }
            15 ->
            {
                val galmetiaConsentFragmentHost = target as GalmetiaConsentFragmentHost
                val galmetiaConsentFragment = GalmetiaConsentFragment()
                val galmetiaManager = galmetiaConsentFragmentHost.galmetiaManager
                // Without a galmetia manager, the fragment is still shown but has no consent
                // store set.
                if (galmetiaManager != null)
                {
                    galmetiaConsentFragment.consentStore = galmetiaManager
                }
                // The second argument to `show` is true here.
                galmetiaConsentFragmentHost.fragmentController.show(galmetiaConsentFragment, true)
            }
            else ->
            {
                val filterDialog = target as RecordingFilterDialog
                filterDialog.dismiss()
            }
        }
    }
}
