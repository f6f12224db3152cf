package app.crash.settings

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.atomic.AtomicReference

/**
 * The crash reporter's settings source: [settingsTask] holds the completion source whose task ends
 * when the settings are loaded. app.crash.init.CrashInitTask chains its steps on that task through
 * app.dispatch3.TaskDispatcher kind 26.
 */
class SettingsProvider {

    /** The source of the settings load now awaited; a new load puts a new source in. */
    val settingsTask: AtomicReference<TaskCompletionSource<Any?>> = AtomicReference(TaskCompletionSource())
}
