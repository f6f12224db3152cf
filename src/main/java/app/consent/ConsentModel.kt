package app.consent

import storage.KeyValueStore

/**
 * What a consent screen asks and keeps: its [title], the dictionary key of its text ([textKey]),
 * whether it offers Accept and Decline ([showButtons]), and the choice, kept in [store] under
 * [settingKey] ("true" accepted, "false" declined).
 */
class ConsentModel(
    val showButtons: Boolean,
    val settingKey: String,
    val textKey: String,
    val title: String,
    val store: KeyValueStore
) {

    /** Told which way the user chose, after the choice is kept. */
    interface Listener {
        fun onDecline()

        fun onAccept()
    }

    /** The kept choice: true accepted, false declined, null never chosen. */
    val accepted: Boolean?
        get() = store.get(settingKey)?.toBoolean()

    fun record(accepted: Boolean) {
        store.putString(settingKey, accepted.toString())
    }
}
