package widget;

/** A view with a selected position (app.dispatch4.DispatchAdapter listens to it). */
public final class SelectionView {
    private SelectionView() {
    }

    /** Told when the selected position moves. */
    public interface Listener {
        void onPositionChanged(int position);
    }
}
