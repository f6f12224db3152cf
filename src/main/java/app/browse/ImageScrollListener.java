/*
 * Pauses Fresco's shared image pipeline whenever the debounced scroll state is not idle and
 * resumes it on idle, so loading stays paused until an idle state arrives.
 */
package app.browse;

import androidx.recyclerview.widget.RecyclerView;

import app.rows.DebouncedScrollListener;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class ImageScrollListener extends DebouncedScrollListener {
    // Image loading is paused while the grid scrolls.
    @Override
    public final void onDebouncedScroll(int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }
}
