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
}
