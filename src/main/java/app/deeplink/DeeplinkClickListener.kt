package app.deeplink

import android.net.Uri
import android.view.View
import app.pcd.tv.PcdTvFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.util.StringUtils

/**
 * Opens [url] (a deep link of the app, e.g. the TV home title bar's event button) through
 * [router] when its view is clicked; [kind] tells where the link sits (4: the title bar).
 */
class DeeplinkClickListener(
    val url: String,
    val router: TVDeeplinkActionHandler,
    val fragment: PcdTvFragment,
    val kind: Int
) : View.OnClickListener {

    /** An invalid URL or a screen no longer shown does nothing. */
    override fun onClick(view: View?) {
        val activity = fragment.uiInterface?.activity ?: return
        if (StringUtils.isValidUrl(url)) {
            router.route(Uri.parse(url), activity, true)
        }
    }
}
