/*
 * Runs one of five jobs picked by kind and returns its result: a prepared VideoView, recent items,
 * an availability flag, a copied season list, or a page of recordings. source must have the type
 * its kind casts to, or call throws ClassCastException.
 */
package media.tasks

import android.app.Activity
import app.carousel.CarouselTaskHolder
import app.content.ContentAvailability.isAvailable
import app.content3.RecentsRepositoryImpl
import app.series.RecordingSeasonProvider
import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.rest.data.Recording
import java.util.concurrent.Callable

class DispatchCallable(
    val source: Any?,
    val kind: Int
) : Callable<Any?> {

    override fun call(): Any? {
        return when (kind) {
            0 -> {
                val videoView = source as VideoView
                videoView.prepare()
                videoView
            }
            1 -> {
                val repository = source as RecentsRepositoryImpl
                repository.cache.getRecentItems(repository.userId)
            }
            2 -> {
                val carouselTask = source as CarouselTaskHolder
                // A null payload gives false with no alert. An unavailable one shows the purchase
                // alert, with extra as the Activity, then gives false.
                val contentData = carouselTask.payload as ContentData?
                if (contentData == null) false
                else if (isAvailable(contentData)) true
                else {
                    AlertHelper.showPurchaseAlert(contentData, carouselTask.extra as Activity?, null)
                    false
                }
            }
            // Copies the seasons into a new list, so later changes to the provider's list do not
            // show in the result.
            3 -> ArrayList((source as RecordingSeasonProvider).seasons)
            else -> {
                // Any kind other than 0 to 3 lands here. A null cursor or a null page both give an
                // empty list, so this branch never returns null.
                val cursor = (source as BaseRecordingDataSource).recordingCursor
                val result: List<Recording>? = if (cursor == null) null else cursor.next() as List<Recording>?
                result ?: emptyList<Recording>()
            }
        }
    }
}
