package services

import android.content.Intent

/**
 * Opens the app's screens by their deep link.
 */
interface Navigator {
    /** Opens [deepLink] with [intent] (its extras and flags), for a result with [requestCode]. */
    fun navigate(deepLink: String, requestCode: Int, intent: Intent)
}
