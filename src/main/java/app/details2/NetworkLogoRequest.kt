/*
 * Receives the network's content data and loads its thumbnail into the network icon through a
 * FrescoImage builder, with placeholders and a NetworkLogoCallback listener attached. Errors are
 * only logged.
 */
package app.details2

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity
import com.symerex.client.rest.data.ImageData
import app.rx.ResultObserver

class NetworkLogoRequest(val activity: NetworkDetailsActivity?) : ResultObserver<ContentData?>() {
    override fun onSuccess(response: ContentData?) {
        // A null response attaches no callback, so the icon is not loaded and the name view is
        // never hidden.
        if (response != null) {
            val data: ImageData = ImageData(response.id, response.type, "thumbnail")
            val builder = FrescoImage.Builder(activity!!.networkIcon)
            builder.setPlaceholders(2131492972, 2131492971)
            builder.setImageData(data)
            // The listener hides the name text only after the final image is set, so the name
            // stays visible while loading or if the load fails.
            builder.listener = NetworkLogoCallback(activity)
            builder.load()
        }
    }

    override fun onError(error: Throwable) {
        AppLogger.instance.error("NetworkDetails", "Failed to load network logo: $error")
    }
}
