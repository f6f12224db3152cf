package app.events.dispatch

import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper

abstract class BackpressureSubscriber<T> : A9.j_2<T> {

    var subscription: tb.c_2? = null
    var startTime: Long = 0
    var done: Boolean = false

    final override fun b(s: tb.c_2) {
        // A second subscription is cancelled at once. It is reported unless the current one is
        // already cancelled.
        if (subscription != null) {
            s.cancel()
            if (subscription != SubscriptionHelper.CANCELLED) {
                C9.a_2.D(javaClass)
            }
            return
        }

        subscription = s
        startTime = TimeUtils.now()
        requestMore(1)
    }

    // Always requests a single item, whatever n is
    fun requestMore(n: Long) {
        subscription?.e(1L)
    }

    final override fun onNext(item: T) {
        handleItem(item)
        // The next item is requested only after handleItem returns and while done is false, so at
        // most one item is outstanding.
        if (!done) {
            requestMore(1)
        }
    }

    abstract fun handleItem(item: T)
}
