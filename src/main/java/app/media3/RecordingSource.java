package app.media3;

/**
 * The media of a recorded playback: the recording's window, its ids on the network DVR and whether
 * it may be restarted. RecordingMediaSession implements it.
 */
public interface RecordingSource extends PlaybackParams {

    String getShardId();

    long getStartTime();

    long getEndTime();

    boolean isRestartAllowed();

    String getRecordingUid();

    String getBackendId();

    /** Whether the recording plays a program that is on the air now (start-over of live TV), which counts as a channel stream. */
    boolean isLive();
}
