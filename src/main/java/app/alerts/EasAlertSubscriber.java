package app.alerts;

import app.browse.CallbackDispatcher;
import app.dispatch2.EmitterConsumer;
import app.dispatch2.ItemEmitter;

import com.symerex.client.connect.tv.BrowseController;

public final class EasAlertSubscriber implements EmitterConsumer<Object> {
    public final AlertAudioInfo alertInfo;
    public final EasAlertFragment alertFragment;
    public final StatsListener controller;

    public EasAlertSubscriber(StatsListener controller, EasAlertFragment alertFragment, AlertAudioInfo alertInfo) {
        this.controller = controller;
        this.alertFragment = alertFragment;
        this.alertInfo = alertInfo;
    }

    /**
     * Runs on subscription. alertInfo must be set before present(), because onStart reads it. The
     * stored emitter lets onDestroyView complete this stream.
     */
    @Override
    public final void subscribeWith(ItemEmitter<Object> emitter) {
        EasAlertFragment fragment = this.alertFragment;
        fragment.alertInfo = this.alertInfo;
        fragment.subscription = new CallbackDispatcher(emitter, 6);
        BrowseController browseController = this.controller.browseController;
        // An alert that is already showing is replaced.
        if (browseController.currentFragment instanceof EasAlertFragment) {
            browseController.dismissCurrent(true);
        }
        browseController.present(fragment, true);
    }
}
