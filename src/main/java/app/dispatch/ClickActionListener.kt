/*
 * A single click listener is reused for many screens, with an integer type choosing the behavior.
 * target is the object that owns the clicked view and argument is the item bound to it; both are
 * cast only inside the branch for that type. Some branches forward the bound ContentData to an
 * onAction callback with a fixed code. Others store a selected vid and broadcast it, play a
 * channel from multiview, or route a menu click or season choice. The rest show a parental-control
 * overlay, confirm a profile through a dialog, or set a rating filter.
 */
package app.dispatch

import com.symerex.client.connect.core.epg.fromChannel
import android.content.Intent
import android.view.View
import android.widget.Switch
import androidx.fragment.app.Fragment
import dialogs.DialogCancelAction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callbacks.SwitchCallback
import cards.ActionCardPresenter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.menu.MenuItem2
import com.symerex.client.connect.mobile.menu.MenuItemAdapterDelegate
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment
import com.symerex.client.connect.mobile.recordings.RecordingCardPresenter
import com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController
import com.symerex.client.connect.tv.settings.profiles.ProfileHolder
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.Vid
import dialogs.DialogBuilder
import dialogs.MessageDialog
import app.ui.recording.FilterAdapter
import filter.Filter
import navigation.ContentNavigator
import navigation.PlaybackRequest
import app.overlay.InfoOverlayManager
import app.pin.ToggleParentalControlsActivity as ParentalControlsView
import app.moviedetails2.RecordingItemPresenter
import profiles.ProfileActions
import runnables.ProfileTask
import app.seasons.SeasonItem
import seasons.Holder
import com.symerex.client.connect.core.util.VidManager

/**
 * type is fixed at construction, so an instance always runs the same branch; a target or argument
 * of the wrong class fails only when clicked.
 */
class ClickActionListener(@JvmField val type: Int, @JvmField val target: Any?, @JvmField val argument: Any?) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                // With no dispatcher target, the click does nothing.
                val callback = (target as CallbackDispatcher).target
                if (callback != null) {
                    val activity = callback as VidSelectionActivity
                    val logger = AppLogger.getInstance()
                    val vidData = argument as Vid

                    logger.debug("VidSelectionActivity", "Vid selected {}", vidData)
                    activity.progressBar.visibility = View.VISIBLE
                    VidManager.getInstance()
                    val preferences = AppPreferences.getInstance()
                    // The vid is stored as JSON and the flag is set before the local broadcast, so
                    // both writes are issued before receivers are notified.
                    val json = preferences.gson.toJson(vidData)
                    val editor = preferences.editor
                    editor.putString("vid_selected_data", json)
                    editor.apply()
                    val flagEditor = AppPreferences.getInstance().editor
                    flagEditor.putBoolean("is_vid_selected", true)
                    flagEditor.apply()
                    val intent = Intent("vid-select-event")
                    LocalBroadcastManager.getInstance(activity.applicationContext).sendBroadcast(intent)
                }
            }
            1 -> {
                (target as RecordingItemPresenter).host.onAction(5, argument as ContentData)
            }
            2 -> {
                (target as ActionCardPresenter).listener.onAction(4, argument as ContentData)
            }
            3 -> {
                val fragment = target as MultiviewChannelViewController
                val channel = argument as Channel
                val multiViewFragment = fragment.fragment

                // A missing or locked multiview fragment ignores the click.
                if (multiViewFragment != null && !multiViewFragment.isLocked()) {
                    // prepareSwitch and the pending flag are skipped only for a channel without
                    // multiview in restricted mode; playback below is attempted in both cases.
                    if (ClientUtils.isRestrictedMode() && !channel.multiviewEnabled) {

                    } else {
                        multiViewFragment.prepareSwitch()
                        multiViewFragment.switchPending = true
                    }

                    // Mapping or playback failures are logged at debug level and not rethrown.
                    try {
                        val content = ContentDataMapper.fromChannel(channel)
                        val plan = PlaybackRequest(content)
                        plan.fromMultiview = true
                        plan.title = content.displayTitle()

                        ContentNavigator.play(
                            plan,
                            multiViewFragment.launchContext,
                            multiViewFragment.source
                        )
                    } catch (e: Exception) {
                        AppLogger.getInstance().debug("MultiViewFragment", "Exception Playing channel : " + e.message)
                    }
                }
            }
            4 -> {
                val item = target as MenuItemAdapterDelegate
                val id = argument as MenuItem2
                val listener = item.callback
                if (listener != null) {
                    // The menu delegate's callback target must be a MenuLayout for this cast.
                    MenuLayout.onMenuItemClick(listener.target as MenuLayout, id)
                }
            }
            5 -> {
                val data = (target as RecordingCardPresenter).callbacks
                if (data != null) {
                    data.onAction(5, argument as ContentData)
                }
            }
            6 -> {
                val seasonData = target as Holder
                val host = seasonData.host
                if (host != null) {
                    val item = argument as SeasonItem
                    val id = item.seasonNumber
                    // The selector is reset before the season number is selected.
                    host.seasonSelector.reset()
                    host.seasonSelector.select(id)
                }
            }
            7 -> {
                val fragment: Fragment = target as ParentalControlOptionFragment
                val manager = InfoOverlayManager.instance
                val activity = fragment.requireActivity()
                // The fragment and the clicked Switch go to SwitchCallback, and the overlay is
                // shown through the shared InfoOverlayManager.
                val callback = SwitchCallback(7, fragment, argument as Switch)
                manager.show(ParentalControlsView(activity, callback))
            }
            8 -> {
                val binding = target as ProfileHolder
                val profile = argument as Profile
                val profilesFragment = binding.fragment
                if (profilesFragment != null) {
                    // profileActions is created on first use, and only when a host exists; while
                    // it stays null, no dialog is shown.
                    if (profilesFragment.profileActions == null) {
                        val host = profilesFragment.host
                        profilesFragment.profileActions =
                            if (host != null) ProfileActions(host, profilesFragment.profileManager) else null
                    }
                    val activity = profilesFragment.activity
                    if (activity != null) {
                        val actions = profilesFragment.profileActions
                        if (actions != null) {
                            // Confirming runs ProfileTask with the chosen profile; DialogCancelAction(23) handles
                            // cancel.
                            val onConfirm = ProfileTask(11, actions, profile)
                            val onCancel = DialogCancelAction(23)
                            val nickName = profile.user_nick_name
                            val strings = AppManager.dependencies.getLocalizedStrings()
                            val builder: DialogBuilder = MessageDialog.Builder()
                            // Title and message put the profile nickname in place of the
                            // {PROFILE_NICKNAME} placeholder.
                            builder.title = strings.formatWithReplacements(2132018809, ImmutableMap.of(nickName, "{PROFILE_NICKNAME}"))
                            builder.message = strings.formatWithReplacements(2132018808, ImmutableMap.of(nickName, "{PROFILE_NICKNAME}"))
                            builder.positiveText = 2132018807
                            builder.negativeText = 2132019022
                            builder.cancelable = true
                            builder.onPositive = onConfirm
                            builder.onNegative = onCancel
                            builder.show(activity)
                        }
                    }
                    (binding.binding.selectButton as AnimatedButton).isSelected = false
                }
            }
            else -> {
                (target as FilterAdapter).filterModel.setActiveRating(argument as Filter)
            }
        }
    }
}
