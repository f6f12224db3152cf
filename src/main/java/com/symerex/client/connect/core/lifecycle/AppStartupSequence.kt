package com.symerex.client.connect.core.lifecycle

import com.symerex.client.connect.core.sequencer.task.SequenceTask
import rx.Completable
import rx.Subscription
import rx.internal.operators.CachedObservable
import rx.subjects.PublishSubject

class AppStartupSequence(
  val taskSequencer: SequenceTask,
  tracker: StartupTrackerImpl) {

  enum class SequenceState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED
  }

  val sequenceTracker: StartupTracker = tracker
  var startupSubject = PublishSubject.create<Unit>()
  /**
   * The cached wrapper replays the subject's outcome to subscribers that arrive after startup
   * finishes.
   */
  var stateObservable: Completable = Completable.fromObservable(CachedObservable.from(startupSubject, 16))

  @JvmField
  var started = false
  @JvmField
  var state = SequenceState.UNINITIALIZED

  /** True once the sequence has been started (until a reset). */
  val isStarted: Boolean
    get() = started

  /** True once every task of the sequence has finished. */
  val completed: Boolean
    get() = state == SequenceState.INITIALIZED

  var startupSubscription: Subscription? = null

  /** The sequence's outcome as an RxJava 3 Completable (what stateObservable replays, read at subscription). */
  @JvmField
  val pending: io.reactivex.rxjava3.core.Completable = io.reactivex.rxjava3.core.Completable.create { emitter ->
    stateObservable.subscribe({ emitter.onComplete() }, { emitter.onError(it) })
  }

  /**
   * A finished startup stays INITIALIZED here. Only reset forces it back to UNINITIALIZED.
   */
  fun resetState() {
    if (state != SequenceState.INITIALIZED) {
      state = SequenceState.UNINITIALIZED
    }
    startupSubscription?.unsubscribe()
    startupSubscription = null
    started = false
  }

  fun reset() {
    resetState()
    state = SequenceState.UNINITIALIZED
  }

  companion object {
    /** The app's start-up timings (the same recorder as AppManager.startupTimings). */
    @JvmField
    val timings = metrics.TimingRecorder(12)

    /** Set once the start-up performance event has been sent, so it goes out once per process. */
    @JvmField
    var devEventSent = false
  }
}
