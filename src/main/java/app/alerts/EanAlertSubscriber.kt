/*
 * On subscription, fills the given SeriesCallback with the channel and alert id, sets a completion
 * built from the emitter, and then shows it through the owner's overlay manager.
 */
package app.alerts

import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import app.browse.CallbackDispatcher as EmitterCallback
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

class EanAlertSubscriber(
    val owner: StatsListener,
    val state: SeriesCallback,
    val channel: Channel?,
    val alertId: String,
) : ObservableOnSubscribe<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val tmp = this.state
        val logger = AppLogger.getInstance()
        val channel = this.channel
        logger.debug("EANAlertRenderer", "Channel : $channel")
        tmp.channel = channel
        val tmp2 = alertId
        tmp.alertId = tmp2
        // Subscribe itself emits nothing and does not complete. The emitter is handed on inside
        // this completion.
        tmp.completion = EmitterCallback(emitter, 6)
        owner.overlayManager.show(tmp, true)
    }
}
