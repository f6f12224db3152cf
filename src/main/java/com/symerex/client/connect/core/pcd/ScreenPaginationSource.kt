/*
 * Turns a screen into a Flowable of pages. subscribe loads the pages one after another through
 * ScreenLoader, keeps only the carousels CarouselValidator accepts, and emits each page until the
 * cursor is empty. The first failure ends the stream with onError.
 */
package com.symerex.client.connect.core.pcd

import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.Screen
import com.symerex.client.util.StringUtils

class ScreenPaginationSource(
    private val loader: ScreenLoader,
    private val screenName: String,
    private val singlePage: Boolean,
    private val screenParams: LinkedHashMap<String, String>
) : FlowableOnSubscribe<Screen> {

    override fun subscribe(emitter: FlowableEmitter<Screen>) {
        var pageCursor: String? = null
        var firstPage = true

        emitter.serialize()
        // Runs on the subscribing thread. firstPage is true only for the first request, so only
        // that request can get the loader's backup response.
        do {
            try {
                val screen = loader.loadScreen(screenName, pageCursor, firstPage, singlePage, screenParams)

                if (!screen.carousels.isNullOrEmpty()) {
                    screen.carousels = screen.carousels?.filter {
                        CarouselValidator.isValidCarousel(it)
                    }

                    // A non-empty page queryId is copied onto every carousel that was kept.
                    if (StringUtils.isNotEmpty(screen.queryId)) {
                        screen.carousels?.forEach {
                            it.queryId = screen.queryId
                        }
                    }
                }

                // The cursor is updated before emitting, so the loop condition sees the next
                // page's cursor and stops when it is empty.
                pageCursor = screen.pageCursor
                firstPage = false
                emitter.onNext(screen)
            } catch (t: Throwable) {
                // pageCursor here is still the cursor of the request that failed.
                AppLogger.getInstance().error("s", "Error while loading Screen for page {}", pageCursor)
                emitter.onError(t)
                return
            }
        } while (StringUtils.isNotEmpty(pageCursor))

        emitter.onComplete()

        AppLogger.getInstance().info("s", "PCD Screen Pagination Complete")
    }
}
