package actions;

import com.symerex.client.connect.tv.TvControllerFragment;

import io.reactivex.rxjava3.functions.Action;

/**
 * Run on the TV controller when a playback step has ended, by kind. Kind 22 (ParentalKeyHandler):
 * playback started again after the parental key prompt, so the controller's progress spinner is
 * hidden.
 */
public final class ControllerAction implements Action {
    public final TvControllerFragment controller;
    public final int kind;

    public ControllerAction(TvControllerFragment controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 22) {
            throw new IllegalStateException("No controller action of kind " + kind);
        }
        controller.hideProgress();
    }
}
