/*
 * Holds retry state for a client: a fixed three-second delay, an error consumer that is null, a
 * slot for the pending retry's Disposable, and a Boolean PublishSubject.
 */
package app.events.dispatch

import app.player.SkipBtnRunnable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class RetryPolicy(val client: SkipBtnRunnable) {

    val errorConsumer: Consumer<Throwable>? = null
    val delay = 3L
    val timeUnit: TimeUnit = TimeUnit.SECONDS
    var retryDisposable: Disposable? = null
    val subject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
}
