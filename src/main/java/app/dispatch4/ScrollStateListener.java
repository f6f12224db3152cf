package app.dispatch4;

import app.rows.DebouncedScrollListener;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class ScrollStateListener extends DebouncedScrollListener {

    @Override
    public final void onDebouncedScroll(int newState) {
        // Any non-zero (non-idle) state pauses image loading; idle resumes it.
        if (newState != 0) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }
}
