/*
 * Image listener for the network details screen. When the final logo image is set, it copies the
 * network name text into the icon's content description and then hides the name view, so the logo
 * stands in for the text.
 */
package app.details2

import android.graphics.drawable.Animatable
import android.view.View
import com.facebook.imagepipeline.image.ImageInfo
import com.symerex.client.connect.core.util.NoOpControllerListener
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity

class NetworkLogoCallback(val activity: NetworkDetailsActivity?) : NoOpControllerListener<ImageInfo?>() {
    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
        activity!!.networkIcon.contentDescription = activity.networkName.text
        activity.networkName.visibility = View.GONE
    }

    override fun onSubmit(id: String?, callerContext: Any?) {
        // Nothing to do when the request is submitted.
    }
}
