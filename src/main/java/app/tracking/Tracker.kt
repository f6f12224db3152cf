package app.tracking

import action.ActionHandler
import com.symerex.client.connect.core.AppManager
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import storage.KeyValueStore

/**
 * Where the menu's tracked profile work runs (ProfileSwitcher subscribes on [scheduler]); of
 * [kind] [KIND_TERMS] (as the sign-in sequence and the terms screens make it), whether the
 * signed-in account has accepted the terms of service.
 */
class Tracker(val kind: Int) {

    constructor() : this(KIND_MENU)

    /** The I/O pool: profile switches are network requests. */
    fun scheduler(): Scheduler = Schedulers.io()

    /** Whether the signed-in account still has to accept the terms of service. */
    fun showNeeded(): Boolean = !"true".equals(store().get(acceptedKey()), ignoreCase = true)

    /** Whether the terms acceptance is under way: the terms screens then take no other keys. */
    fun isEnabled(): Boolean = showNeeded()

    /**
     * The user accepted the terms: remembered for the account, and the step that waited for it
     * ([callback]) goes on.
     */
    fun onAccept() {
        store().putString(acceptedKey(), "true")
        callback?.onAction()
    }

    private fun store() = KeyValueStore(AppManager.dependencies.getAppPreferences().preferences)

    private fun acceptedKey() = "terms_of_service_accepted_" + AppManager.dependencies.getProfileManager().accountId

    companion object {
        const val KIND_TERMS = 0
        const val KIND_MENU = 1

        /** The sign-in step waiting for the terms to be accepted; null while none waits. */
        @JvmStatic
        var callback: ActionHandler.ActionCallback?
            get() = ActionHandler.pendingCallback
            set(value) {
                ActionHandler.pendingCallback = value
            }
    }
}
