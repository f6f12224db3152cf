/*
 * Passes each alert from an RxJava stream to the delegate's host, and hands the subscription to
 * the delegate so that its disposeSubscription can end it.
 */
package com.symerex.client.connect.core

import alert.AlertDialogBase
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable as SubscriptionHandle

class AlertSubscriber(val delegate: CoreActivityDelegate) : Observer<AlertDialogBase> {

    override fun onNext(alert: AlertDialogBase) {
        (delegate.host as CoreActivityHost).onAlert(alert)
    }

    override fun onSubscribe(d: SubscriptionHandle) {
        delegate.disposable = d
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
