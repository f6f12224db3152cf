package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager

/**
 * The recording switches of the operator's client configuration.
 */
object FeatureFlags {
    /** Deleted recordings go to the trash first (see [ClientUtils.isSoftDeleteEnabled]). */
    @JvmStatic
    fun isSoftDeleteEnabled(): Boolean = ClientUtils.isSoftDeleteEnabled()

    /** Recordings in the trash are held (delete_on_hold) and left out of the other lists: the trash exists only with soft delete. */
    @JvmStatic
    fun isDeleteOnHoldEnabled(): Boolean = isSoftDeleteEnabled()

    /** A series recording's scheduled episodes are reloaded when its repeat setting changes. */
    @JvmStatic
    fun isRepeatRecordingSyncEnabled(): Boolean = ClientUtils.isRecordingEnhancementsSupported() &&
        AppManager.dependencies.getClientConfig().getBoolean("enable_repeat_recording_sync")

    /** Recording actions are refused in restricted mode (out of home without out-of-home rights). */
    @JvmStatic
    fun isActionRestricted(): Boolean = ClientUtils.isRestrictedMode()

    /** Recordings can be tagged do-not-delete. */
    @JvmStatic
    fun isDoNotDeleteEnabled(): Boolean = ClientUtils.isDoNotDeleteSupported()

    /** The channel is (or may be) blacked out, so a recording on it is checked first. */
    @JvmStatic
    fun isBlackoutChannel(channel: com.symerex.client.connect.core.epg.Channel?): Boolean = ClientUtils.isChannelBlackedOut(channel)

    /** A shared-ref program always opens the asset picker, even when only one of its assets can be recorded. */
    @JvmStatic
    fun isSharedRefPickerForced(): Boolean = AppManager.dependencies.getClientConfig().getBoolean("force_shared_ref_picker")
}
