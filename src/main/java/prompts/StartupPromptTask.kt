package prompts

import android.app.Activity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.error.ErrorDialog
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.connect.mobile.R
import services.Navigator

/**
 * The prompts of the start that the user may pass: when the version check allowed this version
 * but offers a newer one (action "allow" with an upgrade url), the user is asked whether to
 * upgrade now; upgrading opens the store page and closes the app, "later" goes on with the start.
 */
class StartupPromptTask(
    private val activity: Activity,
    private val broadcaster: LocalBroadcastManager,
    private val navigator: Navigator,
    private val upgradeManager: UpgradeManager
) : SequencerTask(activity) {
    override fun execute() {
        val upgradeCheck = upgradeManager.upgradeCheck
        if (upgradeCheck == null || "allow" != upgradeCheck.getAction() || upgradeCheck.url.isNullOrEmpty()) {
            taskComplete()
            return
        }
        activity.runOnUiThread {
            val builder = ErrorDialog.Builder("Optional upgrade prompt")
            builder.titleId = R.string.upgrade_available_title
            builder.messageId = R.string.upgrade_available_message
            builder.positiveButton = R.string.upgrade_now
            builder.prepare()
            builder.setCallback(object : ErrorDialog.ErrorDialogCallback {
                override fun onRetry() {
                    upgradeManager.openUpgradeUrl(activity)
                    taskComplete()
                }

                override fun onCancel() {
                    taskComplete()
                }
            })
            builder.setContext(activity)
            builder.show()
        }
    }
}
