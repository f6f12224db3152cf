/*
 * Marks the admin profile's EULA as accepted and sends the change through ProfileManager. The task
 * finishes whether the update succeeds or fails. isCompleted checks the active profile first and
 * falls back to the EULA_ACCEPTED shared preference, so either source lets the task count as done.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.rest.data.Profile
import rx.functions.Action1

class UpdateEulaAcceptance(
    private val profileManager: ProfileManager, private val sharedPrefsManager: SharedPrefsManager,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        val profile = profileManager.adminProfile
        if (profile != null) {
            // The flag is a string that isCompleted reads back with toBoolean, so only "true",
            // ignoring case, counts as accepted.
            profile.eula_accepted = "true"
            profileManager.updateProfile(profile)
                .subscribe({ taskComplete() }, { taskComplete() })
        } else {
            taskComplete()
        }
    }

    override fun isCompleted(): Boolean {
            val user = profileManager.getActiveProfile()
            // A missing active profile or a null flag counts as not accepted.
            val eulaAccepted = user?.eula_accepted?.toBoolean() ?: false
            // If it is not accepted in the active profile, check our own shared prefs.
            return eulaAccepted || sharedPrefsManager.preferences.getBoolean(
                "EULA_ACCEPTED",
                false
            )
        }
}
