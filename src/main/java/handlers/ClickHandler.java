package handlers;

import alert.AlertDialogBase;

import com.symerex.client.connect.core.location.LocationDetectionManager;

/**
 * A dialog button handler, by kind. Kind 6 (the location error dialog's retry button) starts the
 * user's location detection again.
 */
public final class ClickHandler implements AlertDialogBase.ButtonListener {
    private final Object target;
    private final int kind;

    public ClickHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onButtonClick(int which) {
        if (kind != 6) {
            throw new IllegalStateException("ClickHandler has no button of kind " + kind + " for " + target);
        }
        LocationDetectionManager.INSTANCE.triggerSilentDetection();
    }
}
