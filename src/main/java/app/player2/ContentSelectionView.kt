package app.player2

import android.app.Activity
import android.content.Context
import app.error.ErrorDialog
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.authorization.PlaybackException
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

    /**
     * Shows a playback resolver error on [activity]: no playable item among the content's (1), or the one not in the
     * account's subscription (9), gets the not-purchased alert that a refused channel or title gets (MediaErrorUtils,
     * MED-013); several candidates that leave no one item to play (2) the content-unavailable alert (MED-016); any
     * other code its message, with its code.
     */
    fun showError(activity: Activity, errorCode: Int, errorMessage: String?) {
        if (errorCode == 1 || errorCode == 9) {
            MediaErrorUtils.showMediaAlert(activity, PlaybackException(2))
            return
        }
        if (errorCode == 2) {
            MediaErrorUtils.showMediaAlert(activity, PlaybackException(16))
            return
        }
        ErrorDialog.Builder("Playback resolution failed with code $errorCode")
            .setMessage(errorMessage)
            .setCode(errorCode.toString())
            .show(activity)
    }
}
