package seekdata;

import app.thumbnails.ThumbnailEntry;

/**
 * Hears a visual seek model load: its progress (the share of seek positions loaded), each preview
 * thumbnail as it arrives, the end of the load and load errors. MobiVisualSeekProvider's
 * CallbackForwarder records each event and passes it on to the listeners of the session.
 */
public interface VisualSeekListener {

    void onComplete();

    void onProgress(float progress);

    void onThumbnail(ThumbnailEntry thumbnail, int index, boolean done);

    void onError(String error);
}
