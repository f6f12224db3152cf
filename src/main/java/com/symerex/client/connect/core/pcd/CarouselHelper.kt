/*
 * Builds the PCDCarouselData row model for a REST Carousel and its already mapped ContentData
 * list. buildRowModel reads display and refresh flags from the carousel's metadata, may narrow the
 * list to live programs, copies the carousel's query ID onto the items, and takes its layout from
 * resolveTemplate. isAppCarousel is the test PcdStepFunction uses to send a carousel to an app
 * data source instead of a CarouselSection. Flags are cast to String? and converted with
 * toBoolean, so only the text "true", in any case, turns one on, and a missing key reads as false.
 */
package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Carousel
import com.symerex.client.util.StringUtils

internal object CarouselHelper {

    /**
     * Returns the metadata template only when it has text and is listed in
     * PCDConstants.SUPPORTED_TEMPLATES. A missing key becomes the string "null" through Kotlin's
     * nullable toString, so it falls back to the default unless that text is listed.
     */
    fun resolveTemplate(carousel: Carousel): String {
        val templateStr = carousel.metadata["template"].toString()
        // Use the template if it is supported, otherwise default to "landscape_horizontal"
        return if (StringUtils.hasText(templateStr) && PCDConstants.SUPPORTED_TEMPLATES.contains(templateStr))
            templateStr
        else {
            "landscape_horizontal"
        }
    }

    /**
     * Both conditions must hold, so an "app:" path that still carries its own content list counts
     * as PCD-supplied data.
     */
    fun isAppCarousel(carousel: Carousel): Boolean {
        // true when it's in app-built in datasource not PCD
        return (carousel.path.startsWith("app:") && StringUtils.isEmpty(carousel.contentList))
    }

    fun buildRowModel(
        list: List<ContentData>,
        carousel: Carousel?
    ): com.symerex.client.connect.core.pcd.PCDCarouselData? {
        // No carousel gives no row: the caller gets null, not an empty model.
        if (carousel == null) {
            return null
        }
        var showTitle = (carousel.metadata["showTitle"] as String?).toBoolean() &&
                StringUtils.hasText(carousel.name)
        var showMore = (carousel.metadata["showSeeMore"] as String?).toBoolean()
        // The full_bleed template hides the title and See More whatever the metadata flags say.
        if ("full_bleed" == carousel.metadata.get("template")
                .toString()
        ) {
            showTitle = false
            showMore = false
        }
        val refreshIfRecentsChange =
            (carousel.metadata["refreshIfRecentsChange"] as String?).toBoolean()
        val refreshIfRecordingsChange = if (carousel.metadata.containsKey(
                "refreshIfRecordingsChange"
            )
        ) {
            (carousel.metadata["refreshIfRecordingsChange"] as String?).toBoolean()
        } else {
            false
        }

        val defaultRecordingGenre = if (carousel.metadata.containsKey("default_recording_genre"))
            carousel.metadata["default_recording_genre"].toString() else ""

        val hideFilterTitleInSeeMore = if (carousel.metadata.containsKey("hideFilterTitleInSeeMore"))
            (carousel.metadata["hideFilterTitleInSeeMore"] as String?).toBoolean() else false

        var presentedData = list
        // For a live-now row, every non-program item stays, because && binds tighter than ||. A
        // program stays only if isLive() is true and StringUtils.allNotNull accepts its channel as
        // looked up in the EPG repository.
        val isLiveNowRowStr = (carousel.metadata["isLiveNowRow"] as String?).toBoolean()
        if (isLiveNowRowStr) {
            presentedData = list.filter {
                it.type != ContentData.Type.PROGRAM || it.isLive() &&
                        StringUtils.allNotNull(arrayOf(AppManager.dependencies.getEpgRepository().getChannel(it.getChannelId())))
            }
        }
        // Set query ID
        if (StringUtils.hasText(carousel.queryId) &&
            (!carousel.path.startsWith("app:") ||
                    !StringUtils.isEmpty(carousel.contentList) ||
                    !PCDConstants.QUERY_ID_EXCLUDED_APP_SOURCES.contains(carousel.path.split(":")[1]))
        ) {
            // Reached when the carousel has a query ID and it is PCD-backed, or has its own
            // content list, or names an app source outside QUERY_ID_EXCLUDED_APP_SOURCES.
            // split(":")[1] runs only for "app:" paths, so index 1 exists. The ContentData objects
            // are changed in place, so the caller's items see the query ID too.
            for (data in presentedData) {
                data.queryId = carousel.queryId
            }
        }
        // The row key is the name followed by the path with no separator. For example, "Movies"
        // and "pcd:42" give "Moviespcd:42", which is the same key PcdStepFunction uses for its
        // cache.
        return com.symerex.client.connect.core.pcd.PCDCarouselData(
            com.symerex.client.connect.core.pcd.PCDConstants.PCDContentType.CONTENT,
            carousel.name + carousel.path,
            resolveTemplate(carousel),
            carousel.name,
            carousel.path,
            presentedData,
            showTitle = showTitle,
            seeMore = showMore,
            refreshIfRecentsChange = refreshIfRecentsChange,
            refreshIfRecordingsChange = refreshIfRecordingsChange,
            isLiveNowRow = isLiveNowRowStr,
            defaultRecordingGenre = defaultRecordingGenre,
            hideFilterTitleInSeeMore = hideFilterTitleInSeeMore,
        )
    }
}
