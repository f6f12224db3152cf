package services

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Opens the app's own screens by deep link from [activity]: the link is viewed inside this app's
 * package, so one of its screens handles it.
 */
class AppNavigator(private val activity: Activity) : Navigator {
    override fun navigate(deepLink: String, requestCode: Int, intent: Intent) {
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(deepLink)
        intent.setPackage(activity.packageName)
        activity.startActivityForResult(intent, requestCode)
    }
}
