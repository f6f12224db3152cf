package epg

import com.symerex.client.connect.core.profile.ProfileSwitchError
import com.symerex.client.connect.core.profile.ProfileViewModel
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Hands a Single's result to the screen state that waits for it; [kind] says which. Kind 11: a
 * profile switch (ProfileActivity) - the new active profile goes to [target]'s currentProfile, a
 * failure to its profileSwitchErrors with the profile id [key] that was asked for.
 */
class SingleResultObserver(val kind: Int, val target: Any, val key: String?) : SingleObserver<Any> {

    /** The running subscription, so the screen can drop it. */
    var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onSuccess(value: Any) {
        when (kind) {
            11 -> (target as ProfileViewModel).currentProfile.value = value as Profile
            else -> throw IllegalArgumentException("Unknown result kind $kind")
        }
    }

    override fun onError(e: Throwable) {
        when (kind) {
            11 -> (target as ProfileViewModel).profileSwitchErrors.value = ProfileSwitchError(key ?: "", e)
            else -> throw IllegalArgumentException("Unknown result kind $kind", e)
        }
    }
}
