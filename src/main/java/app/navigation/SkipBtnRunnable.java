package app.navigation;

import app.cymevan.CymeVanModule;

/**
 * A key-navigation step of a screen, picked by {@code kind}. Kind 6 (app.cymevan.CymeVanModule.injectView,
 * its only user, as the inline container's navigate-up listener): leaving the inline info upwards hides it
 * and gives the focus back to the card that opened it.
 */
public final class SkipBtnRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public SkipBtnRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                CymeVanModule module = (CymeVanModule) target;
                module.hideInfo();
                module.focusAnchor();
                return;
            }
            default:
                throw new IllegalStateException("No navigation step of kind " + kind);
        }
    }
}
