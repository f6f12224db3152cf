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
    }
}
