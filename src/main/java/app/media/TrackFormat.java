package app.media;

/**
 * The format of a media track, as a FormatSink receives it.
 */
public interface TrackFormat {
}
