/*
 * Builds one of three deferred Rx sources, chosen by caseIndex, and casts source and argument to
 * what that case needs. Case 0 turns an EAN Alert into a Completable. It skips an alert whose id
 * matches the stored last-shown id and looks up a force-tune channel for the profile's region. It
 * then runs a playback step off the main thread and, unless a SeriesCallback overlay is already
 * up, shows a new one through EanAlertSubscriber. Case 1 fetches the recording list for a program
 * id, and any other index fetches recording details for a program id.
 */
package app.alerts

import app.dispatch4.DispatchRunnable
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.ProgressiveRecordingRepository
import com.symerex.client.connect.core.recording.RecordingRepository
import com.symerex.client.util.StringUtils
import com.symerex.client.rest.singleOrError
import app.content2.ResultMapper as AlertErrorHandler
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers
import playback.PlaybackAction
import recordings.RecordingDetailsMapper
import recordings.RecordingListMapper

class EanAlertSupplier(
    val caseIndex: Int,
    val source: Any?,
    val argument: Any?,
) : Supplier<Any?> {

    override fun get(): Any? {
        val arg = this.argument
        val src = this.source
        when (caseIndex) {
            0 -> {
                val fragment = src as StatsListener
                val lastAlertId = fragment.alertPrefs.sharedPreferences.getString("last_ean_alert_id", "")
                val alert = arg as Alert
                // This is structural string equality, so a null stored id simply fails to match.
                // The early Completable.complete() ends the chain as a success for the caller.
                if (lastAlertId == alert.alert_id) {
                    AppLogger.getInstance().debug("TVEASAlertListener", "Not showing alert id {}, already showed this alert", alert.alert_id)
                    return io.reactivex.rxjava3.core.Completable.complete()
                }
                val activeProfileRegion = fragment.profileManager.activeProfileRegion
                var channel: Channel? = null
                // The channel to force-tune to is configured per region
                val channelId: String? = if (StringUtils.isEmpty(activeProfileRegion)) {
                    null
                } else {
                    // optString with a null fallback gives null when the region key is missing.
                    // For example, region "A" absent from the JSON gives no channel, which is
                    // logged below, and the renderer then receives a null channel.
                    fragment.config.getJson("ean_force_tune_channel_id").optString(activeProfileRegion, null)
                }
                if (StringUtils.isNotEmpty(channelId)) {
                    channel = fragment.channelRepository.getChannel(channelId)
                    AppLogger.getInstance().debug("TVEASAlertListener", "Channel ID : $channelId Channel : $channel")
                } else {
                    AppLogger.getInstance().debug("TVEASAlertListener", "No valid force tune channel for region {}", activeProfileRegion)
                }
                // PlaybackAction(1) runs on the io scheduler. observeOn moves everything after it,
                // including the render step, onto the main thread.
                val prepare = io.reactivex.rxjava3.core.Completable.fromAction(PlaybackAction(1)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                val alertId = alert.alert_id
                // Only one EAN renderer is shown at a time
                val render = if (fragment.overlayManager.currentOverlay is SeriesCallback) {
                    io.reactivex.rxjava3.core.Completable.complete()
                } else {
                    val renderer = SeriesCallback()
                    Observable.create(EanAlertSubscriber(fragment, renderer, channel, alertId)).ignoreElements()
                }
                // render starts only after prepare completes, and DispatchRunnable(fragment, 2)
                // runs once both have finished. An error from either step is passed to
                // ResultMapper(fragment, 1), whose Completable takes over the result.
                return prepare.andThen(render).doOnComplete(DispatchRunnable(fragment, 2)).onErrorResumeNext(AlertErrorHandler(fragment, 1) as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.CompletableSource>)
            }
            1 -> {
                val repository = src as RecordingRepository
                val programId = arg as String
                val service = repository.recordingService
                val userId = service.auth.getUserId()
                val activeProfileId = service.profileManager.activeProfileId
                // Requests "all" recordings for this user and active profile, narrowed to the one
                // program id. The response then passes through singleOrError and
                // RecordingListMapper.
                return service.api.getListSingleRecording(
                    userId, activeProfileId, "all", null, null, programId,
                    null,
                    null,
                    null,
                    false,
                ).singleOrError().map(RecordingListMapper.INSTANCE)
            }
            else -> {
                val repository = src as ProgressiveRecordingRepository
                val programId = arg as String
                val service = repository.recordingService
                val userId = service.auth.getUserId()
                val activeProfileId = service.profileManager.activeProfileId
                // Same user and active profile as case 1, but uses the V53 details call by program
                // id, mapped by RecordingDetailsMapper.
                return service.api.fetchRecordingDetailsByProgramIdV53(userId, activeProfileId, programId).map(RecordingDetailsMapper.INSTANCE)
            }
        }
    }
}
