/*
 * Pulls items from a Flowable one at a time: onSubscribe keeps the first subscription, records
 * startTime and requests one item, and onNext passes each item to handleItem, then requests the
 * next unless done has been set. Subclasses supply handleItem and stop further requests by setting
 * done.
 */
package app.events.dispatch

import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.FlowableSubscriber
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper
import io.reactivex.rxjava3.internal.util.EndConsumerHelper
import org.reactivestreams.Subscription

abstract class BackpressureSubscriber<T : Any> : FlowableSubscriber<T> {

    var subscription: Subscription? = null
    var startTime: Long = 0
    var done: Boolean = false

    final override fun onSubscribe(s: Subscription) {
        if (subscription != null) {
            s.cancel()
            // Any later subscription is cancelled, but a double subscription is reported only when
            // the stored one is not the CANCELLED marker.
            if (subscription != SubscriptionHelper.CANCELLED) {
                EndConsumerHelper.reportDoubleSubscription(javaClass)
            }
            return
        }

        subscription = s
        startTime = TimeUtils.now()
        requestMore(1)
    }

    // Always requests a single item, whatever n is
    fun requestMore(n: Long) {
        subscription?.request(1L)
    }

    final override fun onNext(item: T) {
        handleItem(item)
        if (!done) {
            requestMore(1)
        }
    }

    abstract fun handleItem(item: T)
}
