package com.symerex.client.connect.tv.settings

import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe

/**
 * The sign-out confirmed on the TV settings screen: completes once the fragment's login
 * controller has logged the user out.
 */
class PerformLogout(val fragment: SettingsFragment) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {
        fragment.loginController.logUserOut {
            emitter.onComplete()
        }
    }
}
