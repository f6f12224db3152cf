package launch

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cheat.KeyEventHandler
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * The provider step of a client launch: when no provider (VID) is picked, the VID selection
 * screen is opened and the step ends once the screen sends its "vid-select-event"; with a
 * provider already picked the step has nothing to do. [keyEventHandler] is the launching
 * screen's key handling while the step runs. LoginFragment's change-provider sequence is its only
 * user.
 */
class ClientLaunchTaskSequenceBuilder(
    val activity: Activity,
    val broadcastManager: LocalBroadcastManager,
    val keyEventHandler: KeyEventHandler,
    val providerSelector: ProviderSelector
) : SequencerTask(activity.applicationContext) {

    private var receiver: BroadcastReceiver? = null

    override fun isCompleted(): Boolean = providerSelector.isProviderSelected()

    override fun execute() {
        val selected = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                taskComplete()
            }
        }
        receiver = selected
        broadcastManager.registerReceiver(selected, IntentFilter("vid-select-event"))
        providerSelector.selectProvider(activity)
    }

    override fun onFinished() {
        receiver?.let { broadcastManager.unregisterReceiver(it) }
        receiver = null
    }
}
