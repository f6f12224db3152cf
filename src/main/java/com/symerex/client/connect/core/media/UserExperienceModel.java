package com.symerex.client.connect.core.media;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * What the user was watching when the player screen was left, so it can be resumed: whether it
 * was live TV, on which channel, and at which position.
 */
public final class UserExperienceModel {

    public enum Mode {
        LIVE_MODE
    }

    /** {@link Mode#LIVE_MODE} while live TV was playing, null otherwise. */
    public Mode mode;

    public ContentData channelData;

    /** Playback position when the player was left (ms). */
    public long positionMs;

    /** The host that resumes this experience when the player comes back; cleared on sign-out. */
    public com.symerex.client.connect.tv.ResumeCallback resumeCallback;
}
