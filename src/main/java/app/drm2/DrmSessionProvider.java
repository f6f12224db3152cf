/*
 * Supplies DRM sessions for playback items. acquireDrmSession fails with NullPointerException when
 * the item's details are null. Otherwise it returns the same static b_2.a value for every item, so
 * no per-item session is built here.
 */
package app.drm2;

import app.common.SelectorFunction;
import app.mediaitem.PlaybackItem;

import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;

import java.util.HashMap;

public final class DrmSessionProvider implements DrmSessionSource {
    public final Object lock = new Object();

    @Override
    public final androidx.media3.exoplayer.drm.b_2 acquireDrmSession(PlaybackItem item) {
        item.details.getClass();
        item.details.getClass();
        return androidx.media3.exoplayer.drm.b_2.a;
    }

    public static DefaultDrmSessionManager createSessionManager(PlaybackItem.DrmSettings drmSettings) {
        new SelectorFunction(1);
        drmSettings.getClass();
        new HashMap<>();
        throw null;
    }
}
