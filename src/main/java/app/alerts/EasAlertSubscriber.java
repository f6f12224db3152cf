/*
 * Presents an alert screen when its Observable is subscribed. The subscription hands the fragment
 * the alert info and a wrapper around the emitter. The fragment completes the emitter in
 * onDestroyView, so the Observable stays open while the alert is on screen.
 */
package app.alerts;

import app.browse.CallbackDispatcher;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

import com.symerex.client.connect.tv.BrowseController;

public final class EasAlertSubscriber implements ObservableOnSubscribe<Object> {
    public final AlertAudioInfo alertInfo;
    public final EasAlertFragment alertFragment;
    public final StatsListener controller;

    public EasAlertSubscriber(StatsListener controller, EasAlertFragment alertFragment, AlertAudioInfo alertInfo) {
        this.controller = controller;
        this.alertFragment = alertFragment;
        this.alertInfo = alertInfo;
    }

    @Override
    public final void subscribe(ObservableEmitter<Object> emitter) {
        EasAlertFragment fragment = this.alertFragment;
        // alertInfo and subscription must be set before present(), because the fragment's onStart
        // and onResume read alertInfo.
        fragment.alertInfo = this.alertInfo;
        fragment.subscription = new CallbackDispatcher(emitter, 6);
        BrowseController browseController = this.controller.browseController;
        // An alert that is already showing is replaced.
        if (browseController.getCurrentFragment() instanceof EasAlertFragment) {
            browseController.dismissCurrent(true);
        }
        browseController.present(fragment, true);
    }
}
