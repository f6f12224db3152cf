package app.browse;

import app.rows.DebouncedScrollListener;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * TitledBrowseFragment.onStop resumes the pipeline, in case the grid stops while still scrolling.
 */
public final class ImageScrollListener extends DebouncedScrollListener {
    // Image loading is paused while the grid scrolls (state 0 is idle).
    @Override
    public final void onDebouncedScroll(int newState) {
        if (newState != 0) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }
}
