/*
 * Acts as an RxJava consumer and as a provider, with a mode number choosing the branch for each.
 * In mode 4, accept takes one page of carousel results, moves the data source's paging offset on,
 * works out whether more pages remain, may filter live rows, and then emits the page and completes
 * the emitter. Every other mode treats the value as a template response and saves its template in
 * preferences, under a key chosen by media type and list name. get builds a job scheduler in mode
 * 2 and a profile manager in all other modes, each from the providers in the slots.
 */
package app.epg

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.CarouselDataSource
import com.symerex.client.connect.core.datasources.CarouselRequest
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.connect.core.sequencer.tasks.InitMedia
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import com.symerex.client.rest.data.Carousel
import com.symerex.client.rest.data.Content
import com.symerex.client.rest.data.TemplateResponse
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Consumer
import javax.inject.Provider

/**
 * Provider and consumer whose behaviour is selected by [mode].
 */
class MultiRoleFactory(
    first: Any?,
    second: Any?,
    third: Any?,
    mode: Int
) : Provider<Any>, Consumer<Any> {

    /**
     * The meaning of the three slots depends on mode: mode 4 reads a data source, request and
     * emitter; the template branch reads a task, list name and media type.
     */
    var first: Any? = first
    var second: Any? = second
    var third: Any? = third
    /**
     * Only 4 is tested in accept and only 2 in get; any other value, including 0 and 6 from the
     * constructors below, takes the other branch.
     */
    val mode: Int = mode

    /**
     * The layout argument is dropped; the pin view and the two text views fill the slots in that
     * order, with mode 0.
     */
    constructor(
        layout: LinearLayout?,
        pinView: TVCustomPinEditTextView?,
        firstText: TextView?,
        secondText: TextView?
    ) : this(
        pinView,
        firstText,
        secondText,
        0
    )

    /**
     * All slots start as null. They are vars, so they can be filled in before accept or get casts
     * them.
     */
    constructor() : this(null, null, null, 6)


    override fun accept(value: Any) {
        when (mode) {
            4 -> {
                val carouselData = value as Carousel
                val dataSource: CarouselDataSource = first as CarouselDataSource
                // The offset is moved on before hasMore is computed, so the test compares against
                // the end of this page. With pageSize 20 and totalCount "45", the offset goes to
                // 20, 40 and 60, and hasMore is true, true, then false.
                dataSource.offset = dataSource.offset + dataSource.pageSize
                // A non-empty totalCount is parsed with Integer.parseInt, which throws
                // NumberFormatException for text that is not a number.
                if (carouselData.totalCount.length > 0) {
                    dataSource.hasMore =
                        Integer.parseInt(carouselData.totalCount) > dataSource.offset
                } else {
                    // With no total count, a full page means more may follow. With pageSize 20, 20
                    // items give true, while 13 items or an empty page give false.
                    dataSource.hasMore = carouselData.contentList
                        .isNotEmpty() && carouselData.contentList.size == dataSource.pageSize
                }
                // parseBoolean is true only for "true" in any case; a missing entry or null value
                // gives false, which skips filtering.
                val request = java.lang.Boolean.parseBoolean(carouselData.metadata["isLiveNowRow"] as String?)
                val emitter = third as io.reactivex.rxjava3.core.ObservableEmitter<Carousel>
                if (request) {
                    AppLogger.getInstance()
                        .debug("PCDCarouselLoader", "isLiveNowRow enabled for " + (second as CarouselRequest).searchText)
                    val carouselContent = carouselData.contentList
                    val filteredList: MutableList<Content> = ArrayList()
                    for (content in carouselContent) {
                        // Items the mapper cannot convert are dropped. Non-program items pass, and
                        // programs must be airing and have a channel found by the EPG channel
                        // manager.
                        val contentData = ContentDataMapper.toContentData(content, true)
                        // Programs are kept only when airing and their channel is known
                        if (contentData != null && (contentData.type != ContentData.Type.PROGRAM || (contentData.isAiring()
                                    && StringUtils.allNotNull(
                                AppManager.dependencies.getEpgChannelManager()
                                    .getChannel(contentData.getChannelId())
                            )))
                        ) {
                            filteredList.add(content)
                        }
                    }
                    // The filtered list replaces the page's content before it is emitted.
                    carouselData.contentList = filteredList
                    AppLogger.getInstance()
                        .debug("PCDCarouselLoader", "Filtered content data for " + carouselData.name)
                    emitter.onNext(carouselData)
                } else {
                    emitter.onNext(carouselData)
                }
                // The emitter completes after a single onNext, so each accept delivers exactly one
                // page.
                emitter.onComplete()
                AppLogger.getInstance().debug("PCDCarouselLoader", "PCD Carousel Pagination Complete")
            }

            else -> {
                val templateData = value as TemplateResponse
                val preferences = (first as InitMedia).sharedPrefsManager
                // True only for exactly "thumbnail-list"; null or any other name chooses the
                // "_thumbnails_template" keys.
                val requestData = "thumbnail-list" == second as String?
                val template = templateData.template
                // A null template leaves preferences untouched.
                if (template != null) {
                    val ordinal = (third as SupportedMediaType).ordinal
                    val editor = preferences.editor
                    // Ordinals 0, 1 and 2 write the live, vod and recording keys. Any other
                    // ordinal writes nothing, but apply still runs.
                    when (ordinal) {
                        0 -> editor.putString(
                            if (requestData) "live_thumbnail_list_template" else "live_thumbnails_template",
                            template
                        )

                        1 -> editor.putString(
                            if (requestData) "vod_thumbnail_list_template" else "vod_thumbnails_template",
                            template
                        )

                        2 -> editor.putString(
                            if (requestData) "recording_thumbnail_list_template" else "recording_thumbnails_template",
                            template
                        )
                    }
                    editor.apply()
                }
            }
        }
    }

    override fun get(): Any {
        when (mode) {
            2 -> {
                // Each call asks all three providers again and returns a new scheduler.
                val context = (first as Provider<*>).get() as Context
                val eventStore = (second as Provider<*>).get() as EventStore
                val config = (third as Provider<*>).get() as SchedulerConfig
                return JobInfoScheduler(context, eventStore, config)
            }

            else -> {
                // The first slot is not read in this branch.
                val config = (second as Provider<*>).get() as ClientConfig
                val preferences = (third as Provider<*>).get() as AppPreferences
                return ProfileManager(config, preferences)
            }
        }
    }
}
