package heartbeat

import app.di.ActionDispatcher
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Sends a heartbeat every [heartbeatInterval] seconds while started: each tick goes to the
 * dispatcher's heartbeat role (kind 1), which logs a HeartbeatEvent with this interval. The first
 * heartbeat comes one interval after start.
 */
class HeartbeatTimer(val heartbeatInterval: Long) {

    private var ticks: Disposable? = null

    /** Starts the heartbeats; a running timer is restarted from zero. */
    fun start() {
        stop()
        ticks = Observable.interval(heartbeatInterval, TimeUnit.SECONDS).subscribe(ActionDispatcher(this, 1))
    }

    /** Stops the heartbeats; nothing happens when none run. */
    fun stop() {
        ticks?.dispose()
        ticks = null
    }
}
