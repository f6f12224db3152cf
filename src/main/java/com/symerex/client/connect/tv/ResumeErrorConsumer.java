/*
 * Error callback for a program lookup by channel and time, bound to one MediaResumer. It logs the
 * channel id, the time and the error, then asks a new PlaybackHelper built from the resumer's
 * navigation and screen to restart playback with false.
 */
package com.symerex.client.connect.tv;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

import app.playback5.PlaybackHelper;

public final class ResumeErrorConsumer implements Consumer {

    public final MediaResumer owner1;
    public final String channelId;
    /**
     * Used only in the log message.
     */
    public final long timeMillis;

    public ResumeErrorConsumer(MediaResumer mediaResumer, String channelId, long timeMillis) {
        this.owner1 = mediaResumer;
        this.channelId = channelId;
        this.timeMillis = timeMillis;
    }

    @Override // functions.Consumer2
    public final void accept(Object value) {
        Throwable error = (Throwable) value;
        MediaResumer mediaResumer = this.owner1;
        // Throws a NullPointerException here if no resumer was given.
        mediaResumer.getClass();
        AppLogger.getInstance().logFormatted("c", "Media resume: could not get program data for channel id {} at time {}, error: {}", this.channelId, Long.valueOf(this.timeMillis), error);
        new PlaybackHelper(mediaResumer.navigation, mediaResumer.screen).restartPlayback(false);
    }
}
