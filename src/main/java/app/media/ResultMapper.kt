package app.media

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * A marketing tile request that failed (kind 3, the only kind created; [configId] names the tile
 * set): the error is logged, the drawee view is hidden and the request ends with no tiles.
 */
class ResultMapper(val kind: Int, val configId: String?, val draweeView: SimpleDraweeView) : Function<Throwable, SingleSource<List<ContentData>>> {
    override fun apply(error: Throwable): SingleSource<List<ContentData>> {
        AppLogger.getInstance().error("MarketingTileLoader", "loading the {} tiles failed: {}", configId, error.message)
        draweeView.visibility = View.GONE
        return Single.just(emptyList())
    }
}
