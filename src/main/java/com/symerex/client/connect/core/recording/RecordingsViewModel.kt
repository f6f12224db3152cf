package com.symerex.client.connect.core.recording

import com.symerex.client.connect.mobile.recordings.RecordingsSummary
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The state of the account's recordings screen: each recording change ([recordingEvents]) and the
 * storage summary that follows it ([summary]); app.di.ActionDispatcher kind 12 publishes both.
 */
class RecordingsViewModel(val account: String?) {

    val recordingEvents = Feed<RecordingEvent>()

    val summary = Feed<RecordingsSummary>()

    /** A stream of published values; a new observer gets the last one first. */
    class Feed<T : Any> : Observable<T>() {
        private val subject = BehaviorSubject.create<T>()

        fun publish(value: T) {
            subject.onNext(value)
        }

        override fun subscribeActual(observer: Observer<in T>) {
            subject.subscribe(observer)
        }
    }
}
