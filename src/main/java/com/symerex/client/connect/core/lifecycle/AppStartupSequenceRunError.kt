/*
 * On a failed start-up run, marks the sequence as not started and uninitialised. It sends the
 * error through the current subject so that waiting subscribers get it, then installs a fresh
 * subject and cached completable so a later run can start anew.
 */
package com.symerex.client.connect.core.lifecycle

import rx.Completable
import rx.internal.operators.CachedObservable
import rx.subjects.PublishSubject

internal class AppStartupSequenceRunError(private val sequence: AppStartupSequence) : Function1<Any?, Unit> {
  override fun invoke(p1: Any?) {
    val throwable = p1 as Throwable
    sequence.started = false
    sequence.state = AppStartupSequence.SequenceState.UNINITIALIZED

    sequence.resetState()
    sequence.startupSubject.onError(throwable)

    sequence.startupSubject = PublishSubject.create()
    sequence.stateObservable = Completable.fromObservable(CachedObservable.from(sequence.startupSubject, 16))
  }
}
