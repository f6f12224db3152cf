/*
 * A single Rx Function that picks its step by kind, with first and second meaning something
 * different for each kind. Kind 0 turns a Carousel into an Observable that emits its loaded
 * CarouselEvent. Kind 1 turns a list of items into mapped recording results. Any other kind turns
 * a channel list into a Single of SeriesRecordingOptions. The result is typed Any, so a caller
 * must know which kind it built in order to cast the result back.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingErrorMapper
import com.symerex.client.connect.core.recording.RecordingMapper
import com.symerex.client.connect.core.recording.SimplifiedSeriesRecording
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function
import app.blackout.ProgramTimelineFunction
import app.carousel.CarouselEvent
import loadables.ContentLoadedEvent
import app.dispatch3.TaskDispatcher

/**
 * Kind 0 expects first to be a CarouselModuleModel and second a nullable String map. Kind 1
 * expects a TaskDispatcher? and a String?. Any other kind expects a String and a
 * SimplifiedSeriesRecording?. A mismatched pairing fails with ClassCastException inside apply.
 */
internal class PcdStepFunction(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Function<Any, Any> {

    override fun apply(t: Any): Any {
        when (kind) {
            0 -> {
                val carousel = t as Carousel
                val model = first as CarouselModuleModel
                val screenParams = model.getScreenParams()
                val key = carousel.name + carousel.path
                val template = CarouselHelper.resolveTemplate(carousel)
                val defaultRecordingGenre = if (carousel.metadata.containsKey("default_recording_genre"))
                    carousel.metadata["default_recording_genre"].toString() else ""
                // The carousel is cached under its key before any section is built, so it stays
                // cached even when no section results or its load fails.
                model.mCarouselCache[key] = carousel
                val section: CarouselEvent?
                if (CarouselHelper.isAppCarousel(carousel)) {
                    val resolver = PCDPathResolver()
                    // App-built carousels take their data source from PCDPathResolver. The
                    // source's limit is set one above max_items_in_featured_row, so a config of 20
                    // gives 21.
                    val resolved = resolver.resolveDataSource(
                        carousel.path, screenParams,
                        @Suppress("UNCHECKED_CAST")
                        second as Map<String, String>?,
                        defaultRecordingGenre
                    )
                    (resolved?.owner as ContentDataSource<Any?>?)?.setLimit(
                        AppManager.dependencies.getClientConfig().getInt("max_items_in_featured_row") + 1
                    )
                    val valueList = resolved?.owner as ContentDataSource<Any?>?

                    if (resolved != null && valueList != null) {
                        // A section is built only when the path resolved and its owner is a
                        // ContentDataSource. Otherwise section stays null and only an info log is
                        // written.
                        section = ContentLoadedEvent(valueList, resolved.value).also {
                            it.key = key
                            it.template = template
                        }
                    } else {
                        section = null
                    }
                    if (section == null) {
                        AppLogger.getInstance().info("CarouselModuleModel", "PCD section not supported: " + carousel.name)
                    } else {
                        AppLogger.getInstance().info(
                            "CarouselModuleModel",
                            "App data source recognized: ${carousel.name} ${carousel.path}"
                        )
                    }
                } else {
                    // An ad unit needs non-empty metadata with hasCarouselAds equal to "true" in
                    // any case. A missing key or any other text gives a regular CarouselSection.
                    val isAdUnit = if (StringUtils.isMapEmpty(carousel.metadata) || carousel.metadata["hasCarouselAds"] == null)
                        false else (carousel.metadata["hasCarouselAds"] as String?).toBoolean()
                    if (isAdUnit) {
                        // The ad loader receives the key and the template through contentId and
                        // contentTitle.
                        val adSection = CarouselAdvertisementLoader(carousel)
                        adSection.contentId = key
                        adSection.contentTitle = template
                        section = adSection
                    } else {
                        AppLogger.getInstance().info("CarouselModuleModel", "PCD provided data for section: " + carousel.name)
                        val pcdSection = CarouselSection(carousel)
                        pcdSection.key = key
                        pcdSection.template = template
                        section = pcdSection
                    }
                }
                if (section == null) {
                    // An unsupported carousel emits nothing, so it drops out of the stream without
                    // an error.
                    return Observable.empty<Any>()
                } else {
                    // A failed load is replaced through EmptyOnErrorFunction, so one bad carousel
                    // yields Observable.empty() instead of an error.
                    val loaded = section.load().andThen(Observable.just<Any>(section))
                        .onErrorResumeNext(EmptyOnErrorFunction)
                    // Only app-built carousels get subscribeOn(Schedulers.io()); PCD-supplied ones are
                    // returned as they are.
                    return if (CarouselHelper.isAppCarousel(carousel))
                        loaded.subscribeOn(Schedulers.io())
                    else
                        loaded
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val items = t as List<Any>
                // At most the first 100 items are processed; an empty list yields Observable.empty().
                if (items.isNotEmpty())
                    // concatMapEager subscribes to every timeline source up front but emits their
                    // results in item order. The flatMap that follows may interleave the recording
                    // results.
                    return Observable.fromIterable(
                        items.take(100)
                    )
                        .concatMapEager { item ->
                            ProgramTimelineFunction(
                                1,
                                first as TaskDispatcher?,
                                second as String?,
                            ).apply(item) as io.reactivex.rxjava3.core.ObservableSource<Any>
                        }
                        .flatMap { RecordingErrorMapper.PROGRAMS_MAPPER.apply(it) as io.reactivex.rxjava3.core.ObservableSource<Any> }
                        .map(RecordingMapper.MAPPER)
                else
                    return Observable.empty<Any>()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val channels = t as List<Channel>
                // The channels pass on their channel data; a series with no recording yet has null options.
                val channelIds = channels.map { it.channelData }
                // Unlike the other kinds, this one returns a Single rather than an Observable.
                return Single.just(
                    SeriesRecordingOptions(
                        first as String,
                        channelIds,
                        second as SimplifiedSeriesRecording?
                    )
                )
            }
        }
    }
}
