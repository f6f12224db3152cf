package app.drm

import A9.u
import app.licensing.DrmManager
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
    fun checkAvailable(): u<Boolean> {
        // An unrestricted DRM manager allows any content type.
        val not_expired_home_program = !drmManager.isRestricted() || content.type.run {
            this == ContentData.Type.CHANNEL || (this == ContentData.Type.PROGRAM && content.isLive())
        }

        return u.just(not_expired_home_program)
    }

    override fun checkRestricted(): u<Boolean> {
        // Never reports a restriction, so only checkAvailable decides playback.
        return u.just(false)
    }

    /**
     * The check never blocks.
     */
    override fun isBlocking(): Boolean {
        return false
    }

    override fun getType(): Int { return 17 }
}
