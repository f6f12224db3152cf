/*
 * Updates one of three fragments from an observed value, with the branch chosen by the integer
 * given at construction: the recording-usage meter on a manage-recordings screen, the
 * scheduled-recordings list, or playback after a market switch. The fragment is cast inside each
 * branch, so the kind and the fragment class must match. The playback branch decides whether the
 * content still allows playback. If it does not, the branch tags media stats with an end reason
 * and stops playback. It then shows either the profile manager's out-of-home alert or a blocking
 * alert chosen by the switch.
 */
package com.symerex.client.connect.mobile.recordings.screens

import alert.SimpleAlert
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.browse.CallbackDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ButtonCallback
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DismissListener as DismissCallback
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.RecordingUsageSummaryHelper
import com.symerex.client.util.StringUtils
import app.di2.AppComponent
import app.errors2.RequestTag
import playback.PlaybackHost as AlertState
import policy.PlaybackPolicy
import app.media.PlaybackSession
import app.aggregator.tiles.TileSection

/**
 * Any _kind other than 0 or 1 takes the playback branch.
 */
class RecordingsScreenObserver(@JvmField val _fragment: Fragment, @JvmField val _kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val fragmentRef = _fragment
        // _kind selects which screen this observer updates
        when (_kind) {
            0 -> {
                val meterModel = value as RecordingUsageSummaryHelper
                val fragment = fragmentRef as ManageRecordingsFragment
                // The meter shows only for a FIXED quota; any other quota type hides the container
                // with INVISIBLE, so its layout space is kept.
                if (RecordingManager.quotaType == QuotaType.FIXED) {
                    val meterViews = fragment.meterViews
                    // Nothing happens when the meter views are not bound.
                    if (meterViews != null) {
                        meterViews.meterContainer.setVisibility(View.VISIBLE)
                        val usedText = meterModel.usedText()
                        val usageView = meterViews.usageView
                        usageView.setText(usedText)
                        val owner = meterViews.owner
                        val context = owner.requireContext()
                        // The text color switches to the second value once isWarningLevel reports
                        // the usage as at warning level.
                        usageView.setTextColor(
                            if (!RecordingUsageSummaryHelper.isWarningLevel(meterModel.usage)) ClientUtils.getColor(context, 2131100852)
                            else ClientUtils.getColor(context, 2131100578)
                        )
                        // The available amount is passed as the single format argument of the
                        // label.
                        val availableText = owner.strings.getString(2132018777, meterModel.availableText())
                        meterViews.availableView.setText(availableText)
                    }
                } else {
                    val meterViews = fragment.meterViews
                    if (meterViews != null) {
                        meterViews.meterContainer.setVisibility(View.INVISIBLE)
                    }
                }
                return
            }
            1 -> {
                val scheduledData = value as ManageRecordingsViewModel.ScheduledData
                val scheduledFragment = fragmentRef as ScheduledFragment
                ScheduledFragment.logMessage("ScheduledDataUpdated: $scheduledData")
                val views = scheduledFragment.views
                if (views != null) {
                    val mModules = views.modules
                    // Old modules are cleared and the adapter is notified before the new data is
                    // laid out, so stale sections are not left on screen.
                    mModules.clear()
                    val adapter = views.adapter
                    if (adapter != null) {
                        adapter.notifyDataSetChanged()
                    }
                    val movies = scheduledData.movies
                    val isEmpty = movies.isEmpty()
                    val episodes = scheduledData.individualEpisodes
                    val series = scheduledData.series
                    val message = views.messageView
                    val scheduledFragment2 = views.owner
                    // With no movies, series or individual episodes, the empty message shows;
                    // otherwise the message is hidden and three sections are built in the order
                    // series, individual episodes, movies.
                    if (isEmpty && series.isEmpty() && episodes.isEmpty()) {
                        if (mModules.isEmpty()) {
                            message.setText(scheduledFragment2.strings.getString(2132018850))
                            message.setVisibility(View.VISIBLE)
                        }
                    } else {
                        message.setVisibility(View.GONE)
                        mModules.clear()
                        ScheduledFragment.logMessage("Show Scheduled Series")
                        val strings = scheduledFragment2.strings
                        // Each section is added even when its own list is empty, as long as any of
                        // the three lists has items; the key passed to addModule names the
                        // section.
                        var section = TileSection(strings.getString(2132018919), "", "", series, "poster_horizontal")
                        section.description = strings.getString(2132018038)
                        views.addModule(section, "scheduled_series")
                        ScheduledFragment.logMessage("Show Scheduled Individual Episodes")
                        section = TileSection(strings.getString(2132018036), "", "", episodes, "poster_horizontal")
                        // For this section the title and the description use the same resource,
                        // unlike the other two sections.
                        section.description = strings.getString(2132018036)
                        views.addModule(section, "scheduled_individual")
                        ScheduledFragment.logMessage("Show Scheduled Movies")
                        section = TileSection(strings.getString(2132018119), "", "", movies, "poster_horizontal")
                        section.description = strings.getString(2132018037)
                        views.addModule(section, "scheduled_movies")
                        // The adapter is read again after the modules are added and is notified
                        // only if present.
                        val refreshedAdapter = views.adapter
                        if (refreshedAdapter != null) {
                            refreshedAdapter.notifyDataSetChanged()
                        }
                    }
                }
                return
            }
            else -> {
                val epgDmaSwitch = value as EpgDmaManager.EpgDmaSwitch
                val mobilePlaybackFragment = fragmentRef as MobilePlaybackFragment
                val sessionModel = mobilePlaybackFragment.currentSession()
                val contentData: ContentData? = sessionModel?.content
                // When switching back into the market, the fragment check only runs if the content still needs it
                var checkRestrictions = true
                // Only OOM_TO_IM narrows the check; every other switch keeps checkRestrictions
                // true and defers to shouldStopPlayback.
                if (epgDmaSwitch == EpgDmaManager.EpgDmaSwitch.OOM_TO_IM) {
                    // With no content in the session, checkRestrictions becomes false, so the
                    // early return below is skipped and playback is stopped.
                    if (contentData == null) {
                        checkRestrictions = false
                    } else {
                        val manager = AppManager.dependencies.getDmaHelper()
                        val type = contentData.type
                        // Channels re-run the policy check and then defer to shouldStopPlayback.
                        if (type == ContentData.Type.CHANNEL) {
                            PlaybackPolicy.Rules.check()
                            checkRestrictions = true
                        } else if (type == ContentData.Type.PROGRAM) {
                            val channelId = contentData.getChannelId()
                            if (StringUtils.isNotEmpty(channelId)) {
                                (AppManager.componentHolder.component as AppComponent).getEpgRepository().requestChannel(channelId)
                            }
                            PlaybackPolicy.Rules.check()
                            checkRestrictions = contentData.isRestrictedProgram()
                        } else {
                            checkRestrictions = true
                        }
                    }
                }
                // Playback keeps going only when restrictions are checked and shouldStopPlayback
                // returns false; in every other case the code below stops it.
                if (checkRestrictions && !mobilePlaybackFragment.shouldStopPlayback(contentData)) {
                    return
                }
                // The end reason is set on both the logger's stats and the player's own stats, so
                // both report the same interruption.
                val mediaStats = AppLogger.getInstance().mediaStats
                val reason = MediaStats.EndReason.SYSTEM_INTERRUPT
                mediaStats.setEndReason(reason, "outofhome_restrictions")
                val player = PlaybackSession.getInstance().player
                if (player != null) {
                    val statsTracker: app.player2.BasePlayer? = player
                    if (statsTracker != null) {
                        statsTracker.mediaStats.setEndReason(reason, "outofhome_restrictions")
                    }
                }
                // The fragment is wrapped before playback stops, and this wrapper backs the
                // alert's dismiss and button listeners.
                val alertState = AlertState(mobilePlaybackFragment)
                mobilePlaybackFragment.stopPlayback()
                val profileManager = mobilePlaybackFragment.profileManager
                // Users restricted out of home get the profile manager's alert instead of the
                // switch-specific one.
                if (profileManager.isUserRestrictedInOOH()) {
                    profileManager.showNoOutOfHomeRightAlert()
                } else {
                    val titleRes: Int
                    val messageRes: Int
                    // title and message resources per switch ordinal
                    when (epgDmaSwitch.ordinal) {
                        1 -> {
                            titleRes = 2132018321
                            messageRes = 2132018319
                        }
                        2 -> {
                            titleRes = 2132018324
                            messageRes = 2132018323
                        }
                        3 -> {
                            titleRes = 2132017924
                            messageRes = 2132017923
                        }
                        else -> return
                    }
                    val builder = SimpleAlert.SimpleAlertBuilder()
                    builder.titleRes = titleRes
                    builder.messageRes = messageRes
                    // The error code shown on the alert comes from a MED request tag with sequence
                    // 22.
                    val requestTag = RequestTag("MED")
                    requestTag.sequence = 22
                    builder.errorCode = requestTag.buildKey()
                    builder.setDefaultButtons()
                    builder.showErrorCode = true
                    // The alert is blocking and routes dismiss and button events to the wrapped
                    // fragment, with the switch passed to the show listener.
                    builder.blocking = true
                    builder.dismissListener = DismissCallback(alertState, 0)
                    builder.buttonListener = ButtonCallback(alertState, 0)
                    builder.showListener = CallbackDispatcher(epgDmaSwitch, 29)
                    builder.showAlert()
                }
                return
            }
        }
    }
}
