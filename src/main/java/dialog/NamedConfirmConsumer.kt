package dialog

import alert.ActionDispatcher
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/** Asks before the recording of [name] is deleted for good: the permanent-delete alert (alert.ActionDispatcher kind 5). */
class NamedConfirmConsumer(presenter: RecordingActionBase, name: String, callback: RecordingResultCallback?, kind: Int) : Consumer<Action> {
    private val alert = ActionDispatcher(presenter, name, callback, kind)
    override fun accept(action: Action) = alert.accept(functions.Callback { action.run() })
}
