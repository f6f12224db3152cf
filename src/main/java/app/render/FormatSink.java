package app.render;

import app.media.TrackFormat;

/**
 * Receives the format of a track a renderer is about to play.
 */
public interface FormatSink {
    void onFormat(TrackFormat format, int trackIndex, int flags);
}
