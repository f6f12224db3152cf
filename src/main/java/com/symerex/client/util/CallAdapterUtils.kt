/*
 * Bridges blocking callers and asynchronous code. blockingGet and blockingAwait subscribe to an Rx
 * source and park the caller on a one-shot latch that either callback releases. execute runs a
 * block on a lazily built pool and waits without reacting to interrupts. rxSingle turns a suspend
 * block into a Single.
 */
package com.symerex.client.util

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@PublishedApi
internal val uninterruptableThreadPool = lazy {
    Executors.newCachedThreadPool(UninterruptableThreadFactory())
}

/**
 * Blocks until [single] emits and returns its value; its error is rethrown wrapped in an [ExecutionException].
 */
fun <T : Any> blockingGet(single: Single<T>): T {
    // The latch's countDown/await pair makes the callbacks' writes to result and error visible
    // here. It also covers a source that emits during subscribe.
    val latch = CountDownLatch(1)
    var result: T? = null
    var error: Throwable? = null
    val disposable = single.subscribe(
        { value ->
            result = value
            latch.countDown()
        },
        { throwable ->
            error = throwable
            latch.countDown()
        }
    )
    try {
        latch.await()
    } catch (e: InterruptedException) {
        disposable.dispose()
        error = e
    }
    // An interrupted caller gets the InterruptedException back with its interrupt flag set again.
    // Any other failure is wrapped. Example: onError(IOException) throws
    // ExecutionException(IOException).
    when (val err = error) {
        is InterruptedException -> {
            Thread.currentThread().interrupt()
            throw err
        }
        else -> {
            return result ?: throw ExecutionException(err ?: Throwable("null returned"))
        }
    }
}

/**
 * Blocks until the completable finishes; its error is rethrown wrapped in an [ExecutionException].
 */
fun blockingAwait(completable: Completable) {
    val latch = CountDownLatch(1)
    var error: Throwable? = null
    // Completion and error both release the latch. Only the error path records a value.
    val disposable = completable.subscribe(latch::countDown) { error = it; latch.countDown() }
    try {
        latch.await()
    } catch (e: InterruptedException) {
        disposable.dispose()
        error = e
    }
    when(val err = error) {
        is InterruptedException -> throw err
        else -> err?.let { throw ExecutionException(it) }
    }
}

/**
 * Runs [block] on the uninterruptable pool and waits for its result without reacting to interrupts.
 */
@PublishedApi
internal inline fun <R> execute(crossinline block: () -> R): R {
    val lock = ReentrantLock()
    val condition = lock.newCondition()

    // The caller holds the lock until awaitUninterruptibly releases it. Because of that, the
    // worker's signal cannot fire before the caller waits.
    lock.withLock {
        val r = mutableSetOf<R>()
        var e: Throwable? = null
        uninterruptableThreadPool.value.execute(object : Runnable {
            override fun run(): Unit = lock.withLock {
                try {
                    // The result goes into a set so a nullable R can be handed back across the
                    // lambda.
                    r += block()
                } catch (thr: Throwable) {
                    e = thr
                } finally {
                    condition.signal()
                }
            }
        })
        condition.awaitUninterruptibly()
        when(val err = e) {
            null -> {}
            is InterruptedException -> { Thread.currentThread().interrupt(); throw err }
            else -> throw err
        }
        // Reached only when block returned normally, so the set holds exactly that one result.
        return r.single()
    }
}

/**
 * The coroutine starts on each subscription, not when the Single is built.
 */
inline fun <T : Any> rxSingle(
    noinline block: suspend CoroutineScope.() -> T
): SingleCreate<T> = SingleCreate(
    CoroutineSingleSource(EmptyCoroutineContext + Dispatchers.Default, block))
