package com.symerex.client.connect.core.datasources

import app.media.session3.PlaybackSession
import app.overlay.InfoOverlayManager
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.BooleanSupplier
import io.reactivex.rxjava3.functions.Consumer
import rx.functions.Action1

/**
 * An R8-merged callback: [kind] picks the role and what [target] is.
 * - 7: a tile aggregator module's tile fetch failed ([target] the module model): the error is logged.
 * - 11: the phone player asks whether a prompt holds its playback back ([target] the player
 *   screen): the parental PIN challenge is showing over it.
 * - 12: the phone player's parental check failed ([target] the playback session, or null): the
 *   failure goes into the session's blackout log.
 */
class ErrorHandlerAction(private val target: Any?, private val kind: Int) :
    BooleanSupplier, Consumer<Any>, Action1<Throwable> {

    override fun getAsBoolean(): Boolean = when (kind) {
        11 -> InfoOverlayManager.instance.isInfoShowing()
        else -> throw IllegalStateException("ErrorHandlerAction kind $kind is no check")
    }

    override fun accept(value: Any) {
        when (kind) {
            7 -> AppLogger.getInstance().error("TilesAggregatorModuleModel", "Failed to fetch the tiles: {}", value)
            12 -> call(value as Throwable)
            else -> throw IllegalStateException("ErrorHandlerAction kind $kind takes no value")
        }
    }

    override fun call(error: Throwable) {
        when (kind) {
            12 -> (target as PlaybackSession?)?.blackoutController?.log("Parental check failed: $error")
            7 -> accept(error)
            else -> throw IllegalStateException("ErrorHandlerAction kind $kind takes no error")
        }
    }
}
