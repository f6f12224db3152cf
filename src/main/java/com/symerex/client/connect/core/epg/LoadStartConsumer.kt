package com.symerex.client.connect.core.epg

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Starts the channel load when the first subscriber comes to the manager's channel subject; while
 * a load runs, further subscribers only wait for its result. A failed load ends the subject with
 * the error. [role] 1 (the channel load) is the only one in the tree.
 */
class LoadStartConsumer(
    private val manager: EpgChannelManager,
    private val load: Completable,
    @Suppress("UNUSED_PARAMETER") role: Int,
) : Consumer<Disposable> {
    override fun accept(subscription: Disposable) {
        synchronized(manager.lock) {
            val running = manager.channelSubscription
            if (running == null || running.isDisposed) {
                val subject = manager.channelsSubject
                manager.channelSubscription = load.subscribe({}, { error -> subject.onError(error) })
            }
        }
    }
}
