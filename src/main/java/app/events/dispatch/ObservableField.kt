package app.events.dispatch

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A value that tells its observers when it changes. Like a data-binding ObservableField, [set] with
 * a value equal to the current one changes nothing and emits nothing; a new value is stored first
 * and then emitted, so an observer that reads [value] sees the new one.
 */
class ObservableField<T : Any>(initial: T) {
    private val changes: PublishSubject<T> = PublishSubject.create()

    @Volatile
    var value: T = initial
        private set

    /** Emits each new value set after subscription; the current value is not replayed. */
    val observable: Observable<T>
        get() = changes.hide()

    @Synchronized
    fun set(newValue: T) {
        if (newValue == value) return
        value = newValue
        changes.onNext(newValue)
    }
}
