package com.symerex.visualseek;

import app.thumbnails.PollingThumbnailPrefetcher;

/**
 * Told where the user drags the seek bar: the preview thumbnails around that position are fetched
 * through {@link #prefetcher}. app.dispatch4.UiTask's default arm (the posted work of one drag
 * position) is its only user.
 */
public final class SeekPositionListener {
    public final PollingThumbnailPrefetcher prefetcher;

    public SeekPositionListener(PollingThumbnailPrefetcher prefetcher) {
        this.prefetcher = prefetcher;
    }
}
