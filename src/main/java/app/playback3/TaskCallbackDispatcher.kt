package app.playback3

import android.view.View
import app.media.session3.PlaybackSession
import app.playback5.MarketingTileLoader
import app.playback5.PlaybackHelper
import app.player2.BasePlayer
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import dispatcher.PlaybackRequestDispatch
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Consumer

/**
 * Player steps by [kind]: 1 stops a paused session's player (first = the session, second = its
 * player) and completes once it stopped; 3 shows the first loaded marketing tile (first = the
 * MarketingTileLoader, second = its drawee view); 4 is the background player's answer to a failed
 * recording fetch (first = the TV navigator, second = the TV controller): playback restarts.
 */
class TaskCallbackDispatcher(val kind: Int, val first: Any?, val second: Any?) : ObservableOnSubscribe<Any>, Consumer<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        PlaybackRequestDispatch(1, first as PlaybackSession, second as BasePlayer?).subscribe(emitter)
    }

    override fun accept(value: Any) {
        when (kind) {
            3 -> {
                val loader = first as MarketingTileLoader
                val draweeView = second as SimpleDraweeView
                val tile = (value as List<*>).firstOrNull() as ContentData?
                if (tile == null) {
                    draweeView.visibility = View.GONE
                    return
                }
                FrescoImage.Builder(draweeView).setFromContent(tile, "tile", true).load()
                draweeView.visibility = View.VISIBLE
                loader.enterAnimation?.let { draweeView.startAnimation(it) }
            }
            else -> {
                val error = value as Throwable
                AppLogger.getInstance().error("BackgroundPlaybackFragment", "fetching the recording failed: {}", error.message)
                PlaybackHelper(first as BrowseController?, second as TvControllerFragment?).restartPlayback(false)
            }
        }
    }
}
