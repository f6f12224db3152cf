package contentdetails

import android.app.Activity
import app.deeplink2.DeepLinkBuilder
import com.symerex.client.connect.core.datasources.ContentData

/**
 * How the items of a details page (the phone's network page, mobile.details.NetworkDetailsActivity) open their own
 * pages: by their details links, as the app opens any item (DeepLinkBuilder.openContent).
 */
class DetailsNavigationHandler(val activity: Activity) {

    fun openContent(content: ContentData) {
        DeepLinkBuilder.openContent(activity, content, null)
    }
}
