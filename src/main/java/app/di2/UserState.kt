package app.di2

import com.symerex.client.connect.core.featureflags.FeatureFlags

/**
 * The signed-in user's standing as the TV recordings list reads it
 * (app.recording.series.RecordingListPresenter, its only user).
 */
class UserState {

    /** The user is entitled to recordings: the recordings feature is on for a full (not lite) account. */
    val entitled: Boolean
        get() = FeatureFlags.isRecordingsEnabled()
}
