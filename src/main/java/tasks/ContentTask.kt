package tasks

import android.app.Activity
import app.carousel.CarouselTaskHolder
import app.content.ContentAvailability
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.AlertHelper
import java.util.concurrent.Callable

/**
 * The resolve step of the playback chain's subscription check (CarouselTaskHolder kind 2, whose
 * payload is the content and extra the activity): content the user has no subscription for gets
 * the purchase alert, and the step answers whether the content is available now, so playback
 * stays blocked until it is.
 */
class ContentTask(private val holder: CarouselTaskHolder, private val kind: Int) : Callable<Boolean> {

    override fun call(): Boolean {
        val content = holder.payload as ContentData
        val activity = holder.extra as Activity
        if (!ContentAvailability.isAvailable(content)) {
            AlertHelper.showPurchaseAlert(content, activity, null)
        }
        return ContentAvailability.isAvailable(content)
    }
}
