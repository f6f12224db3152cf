/*
 * Runs one of two deferred actions, chosen by which constructor set kind. With kind 0 it tells a
 * media3 DRM listener that a session was acquired. With kind 1 it restores a row selection in a
 * sections fragment and refreshes that fragment if the adapter is still active. target, data and
 * index hold different things for each kind.
 */
package app.drm2;

import app.cymevan.SectionsBaseFragment;

import androidx.leanback.widget.ArrayObjectAdapter;

public final class DrmSessionTask implements Runnable {
    public final int index;
    public final Object target;
    public final Object data;
    public final int kind;

    /**
     * index is the state later passed to onDrmSessionAcquired, along with the dispatcher's window
     * index and media period id.
     */
    public DrmSessionTask(androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher acquisitionForNotification, androidx.media3.exoplayer.drm.DrmSessionEventListener interactor, int errorState) {
        kind = 0;
        this.target = acquisitionForNotification;
        this.data = interactor;
        this.index = errorState;
    }

    public DrmSessionTask(SectionsBaseFragment fragment, int direction, ArrayObjectAdapter adapter) {
        kind = 1;
        this.target = fragment;
        this.index = direction;
        this.data = adapter;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher acquisition = (androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher) this.target;
                int i = acquisition.windowIndex;
                ((androidx.media3.exoplayer.drm.DrmSessionEventListener) this.data).onDrmSessionAcquired(i, acquisition.mediaPeriodId, this.index);
                return;
            default:
                SectionsBaseFragment fragment = (SectionsBaseFragment) this.target;
                // The selection is set without smooth scrolling and before the adapter check, so
                // it is applied even when the adapter is no longer active.
                fragment.modules.setSelectedPosition(this.index, false);
                // Rows are refreshed and the inline player reset only while data is still the
                // fragment's active adapter. A stale task stops after the selection.
                if (fragment.isActiveAdapter((ArrayObjectAdapter) this.data)) {
                    fragment.refreshRows();
                    fragment.inlinePlayer.reset();
                    return;
                }
                return;
        }
    }
}
