/*
 * Holds the zero position that ParentalKeyHandler seeks catch-up content to.
 */
package app.playback5;

public final class PlaybackConstants {
    public static final int DEFAULT_VALUE = 0;
}
