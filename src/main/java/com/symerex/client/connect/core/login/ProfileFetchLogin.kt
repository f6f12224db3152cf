package com.symerex.client.connect.core.login

import android.content.Context
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * The profile step of a sign-in heard through a [LoginListener]: sets up the profile manager and
 * loads the account's profiles (switching to [switchedToProfileId] when one is given), as the login
 * sequence's profile step does. A finished load is a signed-in state; a failed one leaves the user
 * signed out, which is all a LoginListener can hear.
 */
fun runInitAndFetchProfiles(
    profileManager: ProfileManager,
    context: Context,
    switchedToProfileId: String?,
    listener: LoginListener,
) {
    val task = ProfileManager.InitAndFetchProfilesTask(profileManager, context, switchedToProfileId)
    // The listener is attached before execute, so a callback fired during execute is not lost.
    task.setListener(object : SequencerTask.Listener {
        override fun onCompleted() {
            listener.onLoggedIn()
        }

        override fun onError(ex: Throwable) {
            AppLogger.getInstance().error("ProfileFetchLogin", "Loading the profiles failed: {}", ex)
            listener.onLoggedOut()
        }
    })
    task.execute()
}
