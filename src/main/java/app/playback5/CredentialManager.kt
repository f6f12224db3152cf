package app.playback5

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.util.OptionalResult
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single

/**
 * Where a TV channel change lands: the guide's channels in channel number order, walked from the
 * current channel in the key's direction (wrapping around at either end) to the first channel that
 * can play here.
 */
object CredentialManager {

    /**
     * The channel a change from [channel] towards [direction] lands on, worked out on [scheduler]:
     * [channel] itself when [includeCurrent] and it can play, else the next playable channel that
     * way. OptionalResult.Empty when no channel can play (or [channel] is null).
     */
    @JvmStatic
    fun checkChannel(
        channel: Channel?,
        scheduler: Scheduler,
        direction: TVParentalControlOverlay.ChannelChangeDirection,
        includeCurrent: Boolean
    ): Single<OptionalResult> = Single.fromCallable {
        val found = if (channel == null) null else nextChannel(AppManager.dependencies.getEpgRepository().getSortedChannels(), channel, direction, includeCurrent)
        if (found == null) OptionalResult.Empty.instance else OptionalResult.Success(found)
    }.subscribeOn(scheduler)

    /** The same walk as [checkChannel], for a change that continues after a parental PIN prompt. */
    @JvmStatic
    fun checkParentalAccess(
        channel: Channel?,
        scheduler: Scheduler,
        direction: TVParentalControlOverlay.ChannelChangeDirection,
        includeCurrent: Boolean
    ): Single<OptionalResult> = checkChannel(channel, scheduler, direction, includeCurrent)

    /** The walk itself over [channels] (in channel number order); null when none can play. */
    @JvmStatic
    fun nextChannel(
        channels: List<Channel>,
        from: Channel,
        direction: TVParentalControlOverlay.ChannelChangeDirection,
        includeCurrent: Boolean
    ): Channel? {
        if (channels.isEmpty()) return null
        val start = channels.indexOf(from)
        if (start < 0) return channels.firstOrNull { EpgUtils.isChannelPlayable(it) }
        val step = if (direction == TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP) 1 else -1
        val offsets = if (includeCurrent) 0 until channels.size else 1 until channels.size
        for (offset in offsets) {
            val candidate = channels[Math.floorMod(start + step * offset, channels.size)]
            if (EpgUtils.isChannelPlayable(candidate)) return candidate
        }
        return null
    }

    /**
     * The sign-in credentials for resuming playback: the access token, refreshed when it is no longer
     * valid (a failed refresh keeps the current token; AuthController.refreshAccessToken), worked
     * out on the io scheduler. The TV main screen's start (app.ui.DispatchRunnable kind 23, its only
     * user) resumes playback once it has them.
     */
    @JvmStatic
    fun fetchCredentials(): Single<com.symerex.client.auth.RefreshResult> = Single.fromCallable {
        AppManager.dependencies.getAuthController().refreshAccessToken(false, true)
    }.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())

    /**
     * Fresh copies of [channels] from the guide's lineup (EpgChannelManager.getChannel by id), looked
     * up on the io scheduler: Result2.Success of those the lineup still has, Result2.Empty when it has
     * none. The TV start path reloads the channel it starts this way (playback5
     * PlaybackHelper.buildStartCompletable, its only user).
     */
    @JvmStatic
    fun loadChannels(channels: ArrayList<Channel>): io.reactivex.rxjava3.internal.operators.single.SingleFlatMap<List<Channel>, Result2<List<Channel>>> =
        io.reactivex.rxjava3.internal.operators.single.SingleFlatMap(
            Single.just<List<Channel>>(channels).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        ) { list ->
            val epg = AppManager.dependencies.getEpgRepository()
            val fresh = list.mapNotNull { epg.getChannel(it.id) }
            Single.just(if (fresh.isEmpty()) Result2.Empty else Result2.Success(fresh))
        }

    /**
     * The channel to start on when no last or previous channel is known: the channel the player
     * holds, else the guide's first playable channel; Result2.Empty when there is none.
     */
    @JvmStatic
    fun loadCurrentChannel(): Single<Result2<ContentData>> = Single.fromCallable {
        val playing = app.media.PlaybackSession.getInstance().playerState?.channelContent
        val content = if (playing != null && playing.type == ContentData.Type.CHANNEL) {
            playing
        } else {
            AppManager.dependencies.getEpgRepository().getSortedChannels()
                .firstOrNull { EpgUtils.isChannelPlayable(it) }
                ?.let { ContentDataMapper.fromChannel(it) }
        }
        if (content == null) Result2.Empty else Result2.Success(content)
    }

    /**
     * Offers the extra-time (post-roll) choice for [recording]; the picked duration goes to
     * [updater] (the same dialog the confirmed change opens, SeriesExtraTimeFragment).
     */
    @JvmStatic
    fun applyPostRollSettings(
        recording: ContentData, settings: com.symerex.client.connect.core.recording.PostRollSettingsModel,
        navigator: app.screens.ContentSource, screenController: com.symerex.client.connect.tv.ResumeCallback,
        updater: com.symerex.client.connect.core.recording.PostRollDurationUpdater
    ) = app.recording.series.SeriesExtraTimeFragment.showExtraTimeDialog(recording, settings, navigator, screenController, updater)
}
