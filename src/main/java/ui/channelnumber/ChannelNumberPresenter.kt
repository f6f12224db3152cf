/*
 * Handles remote-key navigation and numeric channel entry for the TV controller. Each digit is
 * added to pendingDigits and shown in a toast. Each digit also restarts a 2.5 s debounce on
 * digitSubject, whose value goes to ForwardingCallback(this, 1). submitDigits tunes right away
 * instead. tuneChannel looks for the first available channel with that number in the sorted EPG
 * list, then tries epgRepository.getChannelAtTime, and otherwise shows an error string.
 * playChannel starts playback through PlaybackHelper unless the channel's media class appears in
 * the "linear_ott_media_class" config array.
 */
package ui.channelnumber

import androidx.core.view.isVisible
import io.reactivex.rxjava3.disposables.Disposable
import android.widget.Toast
import app.content.ContentAvailability.isAvailable
import app.aggregator.tiles.TileSection
import app.details.DetailsFragment
import app.cymevan.SectionFragment
import app.lineup.ForwardingCallback
import app.media.PlaybackSession
import app.player2.ContentProgress
import app.playback5.PlaybackHelper
import app.home.HomeFragment
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Collections
import java.util.concurrent.TimeUnit
import com.symerex.client.connect.core.epg.toContentData

open class ChannelNumberPresenter(
	val navigator: TvControllerFragment,
	val uiFragment: BrowseController?
) : ChannelNumberView {
	/**
	 * Carries the whole pending digit string after each key, not single digits; subscribers see it
	 * only after the debounce.
	 */
	val digitSubject = PublishSubject.create<String>()
	/**
	 * Only the newest subscription is kept, so only the last 2.5 s window can fire.
	 */
	var debounceSubscription: Disposable? = null
	/**
	 * Digits typed so far. The tuning and error paths in this class reset it to empty, and it is
	 * kept when a digit is rejected for length.
	 */
	var pendingDigits = ""
	var toast: Toast? = null

	/**
	 * Returns false when there is no BrowseController, so the caller handles back itself;
	 * otherwise it opens the "catch_up" category.
	 */
	override fun handleBack(): Boolean {
		val main = uiFragment ?: return false
		main.dismissDialogs()
		main.showFragment(PlaybackBaseFragment.createForCategory("catch_up"), true)
		return true
	}

	override fun openSeriesNetworks() {
		// Requires a non-null uiFragment; the !! throws otherwise. The new section starts with an
		// empty item list and the "networks_series" id.
		val main = uiFragment!!
		main.setInputBlocked(true)
		main.clearStack()
		val section = SectionFragment().apply {
			moduleData = TileSection(
				AppManager.dependencies.getLocalizedStrings().getString(R.string.overflow_section_title),
				"networks_series",
				"app:",
				Collections.emptyList(),
				"logo_horizontal"
			)
		}
		main.showFragment(section, true)
	}

	override fun openProgramGuide() {
		val main = uiFragment!!
		// In lite UX mode, a second guide request while LiveTvFragment is current closes the
		// overlay instead of reopening the guide.
		if (AppManager.dependencies.getProfileManager().isLiteUXMode() &&
			main.currentFragment is LiveTvFragment) {
			AppLogger.instance().logInfo("a", "Hospitality Mode! Program guide is already open, dismiss it.")
			main.closeOverlay(true)
		} else {
			AppLogger.instance().logInfo("a", "Opening program guide")
			main.dismissDialogs()
			main.showFragment(PlaybackBaseFragment.createForCategory("live"), true)
		}
	}

	override fun onDigitEntered(number: Int) {
		// Entry is ignored when channel numbers are disabled, when there is no UI, or when
		// multiview is showing.
		if (!FeatureFlags.showChannelNumbers) return

		val main = uiFragment
		if (main == null || main.currentFragment is MultiViewFragment) return

		// Checks the length the entry would have after this digit. With timeDigits 3 and pending
		// "12", a 5 gives length 3 and is accepted; a fourth digit gives 4 > 3, so the toast is
		// cancelled and the digit is dropped.
		val nextLength = (pendingDigits + number.toString()).length
		val maxDigits = AppManager.dependencyProvider.component.epgRepository.timeDigits

		if (nextLength <= 0 || nextLength > maxDigits) {
			toast?.cancel()
			return
		}
		pendingDigits += number.toString()

		debounceSubscription?.let {
			if (!it.isDisposed) it.dispose()
		}

		// Subscribing comes before onNext below because a PublishSubject only delivers values
		// emitted after subscription; reversed, the new subscription would miss this digit string.
		debounceSubscription = digitSubject
			.debounce(2500L, TimeUnit.MILLISECONDS)
			.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
			.subscribe(ForwardingCallback(this, 1))

		toast?.cancel()
		// Replaces the previous toast so only the current digit string is displayed.
		toast = ToastHelper.createDurationToast(main.activity, pendingDigits, ToastHelper.Duration.LONG)

		digitSubject.onNext(pendingDigits)
	}

	/**
	 * Tunes immediately and returns true; it returns false when the flag is off or the pending
	 * length is 0 or above timeDigits. Disposing the debounce first stops the timer from also
	 * delivering the same digits.
	 */
	fun submitDigits(): Boolean {
		if (!FeatureFlags.showChannelNumbers) return false
		val nextLength = pendingDigits.length
		val maxDigits = AppManager.dependencyProvider.component.epgRepository.timeDigits

		if (nextLength <= 0 || nextLength > maxDigits) {
			return false
		}
		debounceSubscription?.let { if (!it.isDisposed) it.dispose() }
		tuneChannel(pendingDigits, pendingDigits)
		return true
	}

	/**
	 * Builds an overlay for the program in the current player state. It closes the overlay, and
	 * closes again if a DetailsFragment is still current, before showing the new one. It returns
	 * false with no UI or no program content.
	 */
	fun playCurrentContent(): Boolean {
		val main = uiFragment ?: return false
		val state = PlaybackSession.getInstance().playerState
		val content = state?.programContent

		if (content != null) {
			main.closeOverlay(true)
			val fragment = main.createFragment(content, null)
			if (main.currentFragment is DetailsFragment) {
				main.closeOverlay(true)
			}
			main.showOverlay(fragment)
			return true
		}
		return false
	}

	/**
	 * Pops to the root fragment and returns true only when that root is a HomeFragment, which then
	 * receives a NAVIGATE/HOME flow action.
	 */
	fun navigateHome(): Boolean {
		AppLogger.instance().logInfo("a", "Opening home screen")
		val intent = FlowAction(FlowAction.ACTION.NAVIGATE.action,
			Collections.singletonList(FlowAction.TARGET.HOME.target))
		val main = uiFragment!!
		main.popToRoot()
		return (main.currentFragment as? HomeFragment)
			?.also { it.setFlowAction(intent) } != null
	}

	fun openHomeScreen() {
		AppLogger.instance().logInfo("a", "Opening home screen")
		val session = PlaybackSession.getInstance().session
		val current = session.currentSession
		// For a live session, playback is resumed at the position from
		// getPlaybackPositionOrDefault. Any other or absent session is restarted through
		// PlaybackHelper.
		if (current != null && current.mediaType == MEDIA_TYPE.LIVE) {
			val controls = session.mediaController.transportControls
			var position = MediaErrorUtils.getPlaybackPositionOrDefault(session)
			controls.seekTo(position)
			controls.play()
		} else {
			PlaybackHelper(uiFragment, navigator).run {
				AppLogger.instance().flush()
				restartPlayback(true)
			}
		}
	}

	fun openSearch() {
		AppLogger.instance().logInfo("a", "Opening search screen")
		val main = uiFragment!!
		main.setInputBlocked(true)
		main.openSearch(null)
	}

	/**
	 * digits drives the lookup and displayDigits fills the fallback message. Non-numeric input
	 * skips the search and uses "0" for the fallback lookup.
	 */
	fun tuneChannel(digits: String, displayDigits: String) {
		var channelNumber = digits
		var channel: Channel? = null
		var predictNow = true

		if (StringUtils.isValidNumber(digits)) {
			val epgRepository = AppManager.dependencyProvider.component.epgRepository
			val number = channelNumber.toLong()
			// Holds the repository lock so the sorted channel list is walked consistently; the
			// first available match wins.
			synchronized(epgRepository.lock) {
				for (candidate in epgRepository.getSortedChannels()) {
					val content = ContentDataMapper.toContentData(candidate)
					if (candidate.channelNumber == number && isAvailable(content)) {
						channel = candidate
						break
					}
				}
			}
		} else {
			channelNumber = "0"
		}

		val main = uiFragment
		val current = if (main != null) main.currentFragment else null
		// predictNow stays true unless a LiveTvFragment's EPG container is visible. When true, the
		// found channel must also be playable, and the flag is passed to getChannelAtTime.
		val liveTv = if (main != null && current is LiveTvFragment) current else null
		if (liveTv != null) {
			predictNow = !liveTv.epgContainer.isVisible
		}

		val errorResource = errorResourceFor(channel)
		// errorResourceFor returns -1 only when a channel was found, so -1 means "no error".
		val valid = errorResource == -1
		val tunable = if (predictNow) {
			valid && EpgUtils.isChannelPlayable(channel)
		} else {
			valid
		}

		if (tunable) {
			AppLogger.instance().flush()
			pendingDigits = ""
			playChannel(channel)
			return
		}

		toast?.cancel()
		// Example: "7" with no available channel 7 yields error_invalid_channel. If
		// getChannelAtTime(7, predictNow) returns a channel, the toast shows the message with
		// {CHANNEL_NUMBER} replaced by "7" and that channel plays; otherwise the error string is
		// shown.
		val fallback = AppManager.dependencyProvider.component.epgRepository
			.getChannelAtTime(channelNumber.toLong(), predictNow)
		if (fallback != null) {
			val message = AppManager.dependencies.getLocalizedStrings().formatWithReplacements(
				R.string.channel_fallback_message,
				ImmutableMap.of(displayDigits, "{CHANNEL_NUMBER}")
			)
			ToastHelper.show(uiFragment!!.activity, message)
			AppLogger.instance().flush()
			pendingDigits = ""
			playChannel(fallback)
		} else {
			showInvalidChannel(errorResource)
		}
	}

	/**
	 * A null channel does nothing. A numeric media class listed in "linear_ott_media_class" also
	 * returns without playing.
	 */
	open fun playChannel(channel: Channel?) {
		if (channel != null) {
			val mediaClass = channel.mediaClass
			if (StringUtils.isValidNumber(mediaClass)) {
				val array = AppManager.dependencies.getClientConfig()
					.getJsonArray("linear_ott_media_class")
				for (i in 0 until array.length()) {
					if (array.optString(i) == mediaClass) {
						return
					}
				}
			}

			val main = uiFragment!!
			main.dismissDialogs()
			// Marks the navigator and clears the PlaybackBaseFragment's currentChannel before
			// playback starts, with the progress flagged as seeking.
			navigator.pendingFlag = true
			val content = ContentDataMapper.toContentData(channel)
			val current = main.currentFragment
			(current as? PlaybackBaseFragment)?.channelChangeHelper?.currentChannel = null
			PlaybackHelper(main, navigator)
				.startPlayback(ContentProgress(content).apply { seeking = true })
		}
	}

	/**
	 * Overridable rule for a lookup result: -1 when a channel exists, otherwise the
	 * invalid-channel string resource.
	 */
	open fun errorResourceFor(channel: Channel?): Int {
		return if (channel != null) -1 else R.string.error_invalid_channel
	}

	/**
	 * Shows the localized string for resourceId and resets digit entry so the next key starts a
	 * new number.
	 */
	open fun showInvalidChannel(resourceId: Int) {
		ToastHelper.show(
			uiFragment!!.activity,
			AppManager.dependencies.getLocalizedStrings().getString(resourceId)
		)
		pendingDigits = ""
	}
}
