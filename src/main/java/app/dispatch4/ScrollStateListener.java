/*
 * Pauses the Fresco image pipeline while the guide grid scrolls and resumes it once the debounced
 * state turns idle; EpgGuideFragment attaches it to its vertical grid.
 */
package app.dispatch4;

import androidx.recyclerview.widget.RecyclerView;

import app.rows.DebouncedScrollListener;

import com.facebook.drawee.backends.pipeline.Fresco;

public final class ScrollStateListener extends DebouncedScrollListener {

    @Override
    public final void onDebouncedScroll(int newState) {
        // Any state but idle pauses image loading; idle resumes it.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            Fresco.getImagePipeline().pause();
        } else {
            Fresco.getImagePipeline().resume();
        }
    }
}
