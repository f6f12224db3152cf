/*
 * Turns LoginController.logUserOut into an RxJava Completable. The emitter completes when
 * logUserOut invokes its callback, and this code never reports an error itself.
 */
package com.symerex.client.connect.mobile.menu

import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe

class LogoutSubscriber(val switcher: ProfileSwitcher) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        switcher.loginController.logUserOut {
            emitter.onComplete()
        }
    }
}
