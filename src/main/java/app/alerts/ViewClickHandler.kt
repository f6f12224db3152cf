/*
 * Handles clicks for many unrelated screens with one listener class. kind selects the branch, and
 * each branch casts target to the type it needs. A target of the wrong type throws
 * ClassCastException, and a null target fails at the !! in most branches. Actions include toggling
 * the live TV lineup, starting a recording, opening privacy, EULA and terms links, navigating
 * settings, and driving the full-screen playback controls. Any kind not listed, such as 5, falls
 * through to dismissing a dialog.
 */
package app.alerts

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.deeplink2.DeepLinkBuilder
import app.movies.MovieRecordingDetailsFragment
import app.ui.util.BaseDialog as InfoOverlayDialog
import app.overlay.InfoOverlayManager
import app.pin.PinChallengeDialog
import app.playback.PlaybackSessionModel
import app.profile.TaskRunnable
import app.recording2.SettingsFragmentController
import app.settings.SettingsDetailFragment
import app.settings.SettingsHostFragment
import app.guide.AppUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.connect.mobile.playback.FullScreenPlaybackControlsView
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.RecordingsFragment
import com.symerex.client.connect.mobile.settings.DnsFragment
import com.symerex.client.connect.mobile.settings.PrivacyMenuFragment
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import playback2.AudioTrackDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import app.search.SearchBar
import android.content.Context
import com.symerex.client.connect.core.recording.KeepAtMostPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.tv.settings.legal.DNSFragment

// kind selects which click action is performed on target
class ViewClickHandler(val target: Any?, val kind: Int) : View.OnClickListener {
    /**
     * Only kind values 0 to 4 and 6 to 17 have their own branch; every other value, including 5
     * and negative numbers, reaches else.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Hides the alert overlay first, then reports the dismissal through uiInterface
                // when it is present.
                val adapter = target as EasAlertFragment?
                adapter!!.hideOverlay()
                adapter.uiInterface?.onDismiss(true)
            }
            1 -> {
                val liveTvController = target as LiveTvFragment?
                if (LiveTvFragment.canSwitchLineUp(liveTvController!!.epgController)) {
                    val appManager = AppManager.instance
                    val deviceName = AppManager.dependencies.getLocalizedStrings()
                    // The label names the lineup the next click applies. If it reads
                    // local_home_listings, that state is applied with HomeLineUp and the label
                    // becomes love_channel_lineup. The next click then takes the else branch and
                    // applies love_channel_lineup with LocalLineUp.
                    if (liveTvController.lineUpLabel.text.toString() == deviceName.resolveString(R.string.local_home_listings)) {
                        liveTvController.applyDmaState(R.string.local_home_listings)
                        liveTvController.dmaManager.mode = EpgDmaManager.EpgDmaMode.HomeLineUp
                        liveTvController.lineUpLabel.text = deviceName.resolveString(R.string.love_channel_lineup)
                    } else {
                        liveTvController.applyDmaState(R.string.love_channel_lineup)
                        liveTvController.dmaManager.mode = EpgDmaManager.EpgDmaMode.LocalLineUp
                        liveTvController.lineUpLabel.text = deviceName.resolveString(R.string.local_home_listings)
                    }
                    val controller = liveTvController.epgController
                    // Programs are reloaded only when both a data loader and a view exist, but
                    // refreshContent runs either way.
                    if (controller.dataLoader != null && controller.view != null) {
                        controller.setupEpgLoader()
                        controller.loadPrograms()
                    }
                    liveTvController.refreshContent()
                }
            }
            2 -> {
                val view = target as TransitionOverlayLayout?
                view!!.showButtons(true)
            }
            3 -> {
                val searchBox = target as SearchBar?
                val edit: EditText? = searchBox!!.inputField
                // When the search bar has no input field, neither the text nor the query is
                // cleared.
                if (edit != null) {
                    edit.text?.clear()
                    searchBox.clearQuery()
                }
            }
            4 -> {
                val detailsFragment = target as MovieRecordingDetailsFragment?
                detailsFragment!!.recordingController.startRecording(
                    detailsFragment.contentData3,
                    null
                )
            }
            6 -> {
                val listener = target as KeepAtMostPresenter
                // KeepAtMostPresenter is cast without a nullable type, so a null target throws
                // here instead of at a !!.
                listener.action.run()
            }
            7 -> {
                val presenter = target as SeriesOptionsPresenter?
                presenter!!.navigator.navigateBack()
            }
            8 -> {
                // The link is built as base URL, then the localized path, then ?isDeepLink=false.
                // For example, a base of B/ and a path of K give B/K?isDeepLink=false. Kinds 11
                // and 12 build their links the same way.
                val baseUrl = DeepLinkBuilder.getBaseUrl()
                val key = DeepLinkBuilder.appManager.getString(R.string.privacy_policy_url)
                val url = "$baseUrl$key?isDeepLink=false"
                // In this branch the target is the Context itself, not a fragment.
                DeepLinkBuilder.openLink(target as Context?, url, null, null)
            }
            9 -> {
                (target as LoginActions).onCancelLogin()
            }
            10 -> {
                val fragment = target as RecordingsFragment?
                val activity = fragment!!.activity
                if (activity != null) {
                    activity.finish()
                }
                val url = DeepLinkBuilder.buildTypedLink(fragment.refId, "recording", null)
                DeepLinkBuilder.openLink(fragment.activity, url, null, null)
            }
            11 -> {
                val fragment = target as DnsFragment?
                val baseUrl = DeepLinkBuilder.getBaseUrl()
                val key = DeepLinkBuilder.appManager.getString(R.string.eula_url)
                val url = "$baseUrl$key?isDeepLink=false"
                DeepLinkBuilder.openLink(fragment!!.activity, url, null, null)
            }
            12 -> {
                val fragment = target as PrivacyMenuFragment?
                val intent = Intent().apply {
                    putExtra("show_action_bar", false)
                }
                val baseUrl = DeepLinkBuilder.getBaseUrl()
                val key = DeepLinkBuilder.appManager.getString(R.string.vod_ppv_tos_url)
                val vodTosUrl = "$baseUrl$key?isDeepLink=false"
                DeepLinkBuilder.openLink(fragment!!.activity, vodTosUrl, null, intent)
            }
            13 -> {
                val dnsFragment = target as DNSFragment?
                dnsFragment!!.localDnsSwitch.text = dnsFragment.textON
            }
            14 -> {
                val dialog = target as PinChallengeDialog?
                dialog!!.onBackPressed()
            }
            15 -> {
                val state = target as SettingsFragmentController?
                state!!.navigator.navigateTo(state.state.items, state.recordingId)
            }
            16 -> {
                // All the playback control buttons share kind 16 and are told apart by the clicked
                // view's id. The listener is told about the interaction before any button's own
                // action runs.
                val playbackControls = target as FullScreenPlaybackControlsView?
                val controlsListener = playbackControls!!.playbackControlsListener
                if (controlsListener != null) {
                    (controlsListener as MobilePlaybackFragment).onControlsInteraction()
                }
                val id: Int = v.id
                if (id == R.id.pause_button_controls) {
                    playbackControls.togglePlayPause()
                } else if (id == R.id.ff_button_controls) {
                    playbackControls.seekForward()
                } else if (id == R.id.rewind_button_controls) {
                    playbackControls.seekBackward()
                } else if (id == R.id.audio_options_button) {
                    // The audio track presenter must be non-null, and the playback controller must
                    // be a playback2.MobilePlaybackController. The screen view is logged after the
                    // dialog is shown.
                    InfoOverlayManager.instance.show(
                        AudioTrackDialog(
                            playbackControls.context,
                            playbackControls.audioModel,
                            playbackControls.audioTrackPresenter!!,
                            playbackControls.mediaPlaybackController as playback2.MobilePlaybackController
                        )
                    )
                    AppUtils.logScreenView("Subtitle/Audio Options")
                } else if (id == R.id.castButton) {
                    val listener = playbackControls.playbackControlsListener
                    if (listener != null) {
                        val fragment = listener as MobilePlaybackFragment
                        fragment.onCastClicked()
                    }
                } else if (id == R.id.back_button_controls) {
                    val listener = playbackControls.playbackControlsListener
                    if (listener != null) {
                        val fragment : MobilePlaybackFragment = listener as MobilePlaybackFragment
                        // Playback stops first. Recordings then use programContent and other media
                        // use channelContent, falling back to recordingContent when that is null.
                        fragment.stopPlayback()
                        val sessionModel: PlaybackSessionModel? = fragment.currentSession()
                        if (sessionModel != null) {
                            var content: ContentData? = null
                            val mediaType: MEDIA_TYPE = sessionModel.mediaType
                            if (mediaType == MEDIA_TYPE.RECORDING) {
                                content = sessionModel.programContent
                            } else {
                                content = sessionModel.channelContent
                            }
                            if (content == null) {
                                content = sessionModel.recordingContent
                            }
                            if (content != null) {
                                if (mediaType == MEDIA_TYPE.RECORDING) {
                                    // Only recordings broadcast a request to close the series
                                    // recording list.
                                    val intent = Intent("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST")
                                    BroadcastRegistrar.getInstance(fragment.requireContext()).sendBroadcast(intent)
                                }
                                // Posting to the main looper runs the task after the current click
                                // has been handled.
                                Handler(Looper.getMainLooper()).post(TaskRunnable(content, 27))
                            }
                        }
                    }
                } else if (id == R.id.playOverlayButton) {
                    val listener = playbackControls.playbackControlsListener
                    if (listener != null) {
                        val fragment = listener as MobilePlaybackFragment
                        val sessionModel: PlaybackSessionModel? = fragment.currentSession()
                        // The current session is passed to playSession even when it is null.
                        fragment.playSession(sessionModel)
                    }
                }
            }
            17 -> {
                val fragment = target as SettingsHostFragment?
                val detailFragment = SettingsDetailFragment()
                // The detail fragment gets the host's profileStore only when one exists, then it
                // is shown through the navigator.
                val profileStore = fragment!!.profileStore
                if (profileStore != null) {
                    detailFragment.profileStore = profileStore
                }
                fragment!!.navigator.show(detailFragment, true)
            }
            else -> {
                // This is the fallback for every unlisted kind, so target must be a dialog.
                val dialog = target as InfoOverlayDialog?
                dialog!!.dismiss()
            }
        }
    }
}
