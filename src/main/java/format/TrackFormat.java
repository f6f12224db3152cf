package format;

/**
 * The format of a media track: its MIME type and bitrate (bits per second, -1 when unknown).
 * app.dispatch4.DispatchAdapter's track-event constructor takes one.
 */
public final class TrackFormat {
    public final String mimeType;
    public final int bitrate;

    public TrackFormat(String mimeType, int bitrate) {
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }
}
