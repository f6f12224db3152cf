package com.symerex.client.connect.core

import alert.AlertDialogBase
import observers.SimpleObserver
import reactive.SubscriptionHandle

class AlertSubscriber(val delegate: CoreActivityDelegate) : SimpleObserver<AlertDialogBase>() {

    override fun onNext(alert: AlertDialogBase) {
        (delegate.host as CoreActivityHost).onAlert(alert)
    }

    /**
     * Stores the handle so disposeSubscription can cancel it.
     */
    override fun onSubscribe(d: SubscriptionHandle) {
        delegate.disposable = d
    }
}
