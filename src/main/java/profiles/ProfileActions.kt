package profiles

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.disposables.Disposable

/**
 * What the TV profile list does with a picked profile, for the screen's [host]. ClickActionListener
 * kind 8 (through ProfileTask) is its only user.
 */
class ProfileActions(@JvmField val host: Any, @JvmField val profileManager: ProfileManager) {

    /** Makes [profile] the active profile; a failed switch is logged. */
    fun switchProfile(profile: Profile): Disposable =
        profileManager.switchActiveProfileSingle(profile.profile_id).subscribe(
            { AppLogger.getInstance().debug("ProfileActions", "Switched to profile {}", it.profile_id) },
            { AppLogger.getInstance().error("ProfileActions", it.message) }
        )
}
