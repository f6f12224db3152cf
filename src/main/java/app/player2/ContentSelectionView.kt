package app.player2

import android.app.Activity
import android.content.Context
import app.error.ErrorDialog
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Where the mobile playback flow hands the content a user picked to share, and shows why a
 * playback could not be resolved.
 */
abstract class ContentSelectionView {

    /** The context the view works in; null once it has none. */
    abstract fun getContext(): Context?

    /** Shares [sharedContent] (shows it to the user to pass on). */
    abstract fun shareContent(sharedContent: ContentData)

    /** Shows a playback resolver error on [activity]: its message, with its code. */
    fun showError(activity: Activity, errorCode: Int, errorMessage: String?) {
        ErrorDialog.Builder("Playback resolution failed with code $errorCode")
            .setMessage(errorMessage)
            .setCode(errorCode.toString())
            .show(activity)
    }
}
