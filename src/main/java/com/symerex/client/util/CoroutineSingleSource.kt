/*
 * Adapts a suspend block into an Rx Single source. Each subscribe launches the block in a new
 * coroutine and reports its result or failure to the emitter only while the emitter is not
 * disposed. The job is wrapped in JobDisposable and given to the emitter, so disposing the
 * subscription cancels the coroutine. Coroutine cancellation arrives as the CancellationException
 * branch.
 */
package com.symerex.client.util

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CoroutineSingleSource<T: Any>(
    val context: CoroutineContext,
    val block: suspend CoroutineScope.() -> T
) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
        var disposable: Disposable? = null
        val job = GlobalScope.launch(context) {
            try {
                val result = block()
                if (!emitter.isDisposed) emitter.onSuccess(result)
            } catch (e: CancellationException) {
                if (!emitter.isDisposed) {
                    disposable?.dispose()
                    emitter.onError(e)
                }
            } catch (thr: Throwable) {
                if (!emitter.isDisposed) {
                    emitter.onError(thr)
                }
            }
        }
        disposable = JobDisposable(job)
        emitter.setDisposable(disposable)
    }
}
