/*
 * Implements one RxJava Function whose kind picks one of several unrelated conversions, casting
 * context and input to whatever that branch expects, so a mismatched pairing throws
 * ClassCastException. Kind 0 runs one blackout poll: it resolves the program at the effective
 * time, taken from the checker's timelines if one is cached and otherwise fetched from
 * EpgChannelManager, then flat-maps it through BlackoutSourceFunction and runs HeaderInterceptor
 * on success. The other kinds handle recording pages, content to ContentData, PIN results,
 * carousel events, person filters, active series recordings and upcoming episodes. Results are
 * typed Any, so callers must cast them back.
 */
package app.blackout

import app.carousel.CarouselEvent
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single as DmaSingles
import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.functions.Function as Function2
import io.reactivex.rxjava3.schedulers.Schedulers
import app.browse.DeferredContentLoader
import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.pcd.CarouselModuleModel
import com.symerex.client.connect.core.pcd.PCDCarouselData as ModuleState
import com.symerex.client.connect.core.pcd.PCDConstants
import com.symerex.client.connect.core.pcd.PCDFilterData
import com.symerex.client.connect.core.pcd.PCDFilterEntityConfig
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Content
import com.symerex.client.rest.data.Person
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.core.SingleSource
import com.symerex.client.connect.core.epg.EpgProgramEntry

class CompositeMapper(val context: Any, val kind: Int) : Function2<Any, Any> {
    /**
     * Any kind other than 0 to 6 falls into the final scheduled-episode branch.
     */
    override fun apply(t: Any): Any = when (kind) {
        0 -> {
            // The polling tick itself is not used; only its type is checked.
            (t as Number).toLong()

            val checker = context as BlackoutRangeChecker
            // A negative current time means "not set", so fall back to the clock.
            var effectiveTime = checker.currentTime
            if (effectiveTime < 0L) {
                effectiveTime = checker.coroutineScope.currentTime()
            }
            val channelLabel = checker.channel
            val channelId = channelLabel.id

            BlackoutRangeChecker.log("Polling blackout range for channel ${channelLabel.name} - $channelId")

            // A cached program covering the effective time avoids an EPG request; only when none
            // matches does the branch ask the EPG manager.
            val cachedEntry = checker.findProgramAt(effectiveTime)
            val programSingle = if (cachedEntry != null) {
                BlackoutRangeChecker.log("getProgramForChannelAtTime() - Using cached program: ${cachedEntry.program.name}")
                DmaSingles.just(cachedEntry)
            } else {
                val pending = (checker.epgSource.payload as EpgChannelManager)
                    .getProgramsSingle(effectiveTime, channelId, false)
                // ProgramEntryMapper turns the EPG manager's result into the EpgProgramEntry used
                // below.
                pending.map(ProgramEntryMapper())
            }

            // The Single is turned into an Observable emitting at most one value, so each tick
            // maps to one blackout result or to none.
            SingleFlatMap(programSingle, BlackoutSourceFunction(checker, 0) as Function2<EpgProgramEntry, SingleSource<Any>>)
                .doOnSuccess(HeaderInterceptor(checker, 0))
                .toObservable()
        }


        1 -> {
            t as List<com.symerex.client.rest.data.Recording>
            context as BaseRecordingDataSource

            val recordingCursor = context.recordingCursor
            // A null cursor means no further page, so hasMore becomes false.
            context.hasMore = if (recordingCursor != null) recordingCursor.hasNextPage() else false
            RecordingManager.fetchRecordingSeries(t)
        }
        2 ->
            ContentDataMapper.toContentData(t as Content, true)?.also { data ->
                context as Carousel
                // queryId is copied only when the carousel has one, except on "app:" paths with an
                // empty content list whose second segment is in APP_PATH_TYPES. For example, path
                // "app:x" with no content, where "x" is listed, leaves queryId unset.
                if (StringUtils.isNotEmpty(context.queryId) &&
                    !(context.path.startsWith("app:") &&
                            StringUtils.isEmpty(context.contentList) &&
                            PCDConstants.APP_PATH_TYPES.contains(context.path.split(":")[1])
                            )
                ) {
                    data.queryId = context.queryId
                }
            }?.let { Observable2.just<ContentData>(it) } ?: Observable2.empty<ContentData>()
        // A true PIN result defers the content load onto the io scheduler; false fails at once.
        3 -> if (t as Boolean) {
            context as ParentalControlsUseCasePerformer
            io.reactivex.rxjava3.core.Completable.defer(
                DeferredContentLoader(context.model, 2) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.CompletableSource>
            )
                .subscribeOn(Schedulers.io())
        }
        else {
            Completable.error(Throwable("Unable to validate the pin."))
        }

        4 -> {
            val loadable = t as CarouselEvent
            // A null module state fails the !! check, and that exception or any other becomes an
            // empty Observable.
            try {
                Observable2.just<ModuleState>(
                    CarouselModuleModel.toModuleState(
                        context as CarouselModuleModel,
                        loadable
                    )!!
                )
            } catch (e: Exception) {
                Observable2.empty<ModuleState>()
            }
        }

        5 -> (t as List<Person>).mapNotNull { person ->
            val serializeToMap = person.serializeToMap()
            // A person is kept only if its serialized map has the filter key with a non-empty
            // string form; it then becomes a PCDFilterData.
            if ((context as PCDFilterEntityConfig).entityFilterId in serializeToMap &&
                StringUtils.isNotEmpty("${serializeToMap[context.entityFilterId]}")
            ) {
                PCDFilterData(
                    context.pcdSearchParam,
                    "${serializeToMap[context.entityFilterId]}",
                    person.name,
                    person.images
                )
            } else null
        }

        // The input is ignored; only the series id in context is used.
        6 -> RecordingUtils.getActiveRecordingsForSeries(context as String)
        else -> (t as List<*>).filter {
            it as ScheduledEpisode
            // Keeps episodes that start after now and whose shared_ref_id is not in the context
            // set, then maps them to program ids. An episode that started a minute ago is dropped
            // even if its id is absent from the set.
            it.program_start_time > TimeUtils.getCurrentTime() && !(context as Set<*>).contains(it.shared_ref_id)
        }.map { (it as ScheduledEpisode).program_id }
    }
}
