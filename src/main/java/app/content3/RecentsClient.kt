package app.content3

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.PrefsAPI
import io.reactivex.rxjava3.core.Observable

/**
 * The prefs service's recents of the active profile, asked straight from the backend (the
 * recents repository keeps its own cached copy for the rows).
 */
class RecentsClient(
    private val prefsApi: PrefsAPI,
    private val authController: AuthController,
    private val profileManager: ProfileManager,
) {
    /** The recents the profile has watched to the end. */
    fun getRecentlyWatched(): WatchedRecents = WatchedRecents()

    inner class WatchedRecents {
        /** The ref ids of the completed recents, newest first as the service lists them. */
        fun watchedIds(): Observable<List<String>> =
            prefsApi.getRecents(profileManager.activeProfileId, authController.accessToken, null, "true", null, null, null)
                .map { response -> response.recentlist_items.filter { it.completed }.mapNotNull { it.ref_id } }
    }
}
