package app.drm

import io.reactivex.rxjava3.core.Observable
import com.symerex.client.connect.core.dr.DisasterRecoveryManager as DrmManager
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Gate based on specific restriction.
 */
class PlaybackGate(
    val content: ContentData,
    val drmManager: DrmManager
): PlaybackCheck {
    /**
     * Emits whether the content may play: always while the DRM manager is unrestricted,
     * otherwise only for channels and live programs.
     */
    override
    fun checkAvailable(): Observable<Boolean> {
        // An unrestricted DRM manager allows any content type.
        val not_expired_home_program = !drmManager.isRestricted() || content.type.run {
            this == ContentData.Type.CHANNEL || (this == ContentData.Type.PROGRAM && content.isLive())
        }

        return Observable.just(not_expired_home_program)
    }

    override fun checkAndResolve(): Observable<Boolean> {
        // Never reports a restriction, so only checkAvailable decides playback.
        return Observable.just(false)
    }

    /**
     * The check never blocks.
     */
    override fun isBlocking(): Boolean {
        return false
    }

    override fun getType(): Int { return 17 }
}
