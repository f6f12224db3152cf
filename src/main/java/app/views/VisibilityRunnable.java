package app.views;

import app.thumbnails.BubbleOverlayView;

/**
 * Sets a visibility on the main thread; kind picks the view. Kind 2 (BubbleOverlayView's
 * updateVisibility, its only creator): the bubble's thumbnail image, when the bubble shows images
 * (4, INVISIBLE, keeps its place in the bubble while hidden).
 */
public final class VisibilityRunnable implements Runnable {

    public final Object target;
    public final int visibility;
    public final int kind;

    public VisibilityRunnable(Object target, int visibility, int kind) {
        this.target = target;
        this.visibility = visibility;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                BubbleOverlayView overlay = (BubbleOverlayView) target;
                if (overlay.showImage && overlay.thumbView != null) {
                    overlay.thumbView.setVisibility(visibility);
                }
                return;
            }
            default:
                throw new IllegalStateException("No VisibilityRunnable of kind " + kind);
        }
    }
}
