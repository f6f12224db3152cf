package app.thumbnails;

/**
 * The thumbnail entry
 */
public class ThumbnailEntry {

    /**
     * Compared against server time in seconds when a URL template is chosen.
     */
    public final int position;
    public final String fileName;

    public ThumbnailEntry(int pos, String fileName) {
        this.position = pos;
        this.fileName = fileName;
        this.time = pos;
    }

    /** The entry's time in seconds: its position (app.dispatch4.UiTask reads it by this name). */
    public final int time;
}
