package app.actions;

import android.view.View;

import app.ui.util.ClickDispatcher;

/**
 * The click listener named by the guest-only action button (app.ui2.ButtonPresenter, its only
 * user): the clicks of that button are app.ui.util.ClickDispatcher's, kind for kind (kind 4
 * launches the external local-channels app).
 */
public final class ActionClickListener implements View.OnClickListener {
    private final ClickDispatcher dispatcher;

    public ActionClickListener(Object target, int kind) {
        this.dispatcher = new ClickDispatcher(target, kind);
    }

    @Override
    public void onClick(View view) {
        dispatcher.onClick(view);
    }
}
