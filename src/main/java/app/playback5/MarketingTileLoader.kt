/*
 * Loads a marketing tile for a display location into a Fresco drawee view. loadTile first stores
 * the tile spacing, height, column count and fade animations from resources in the loader's
 * fields. It then picks a config id from the location, builds a tile repository on the aggregator
 * REST service, and requests the tile with a Base64 device query. The response is flattened and
 * mapped into a list off the main thread, then handed to a callback on the main thread, with a
 * fallback source on error. One shared loader is reached through the companion's INSTANCE.
 */
package app.playback5

import android.util.Base64
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.alerts.SharedDataMapper
import app.content3.ResponseMapper
import app.di2.AppComponent
import app.media.ResultMapper
import app.playback3.TaskCallbackDispatcher
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle
import io.reactivex.rxjava3.schedulers.Schedulers
import tiles.TileRepositoryImpl

class MarketingTileLoader {
    var tileService: TileRepositoryImpl? = null
    var tileSubscription: Disposable? = null
    var tileSpacing = 0
    var tileHeight = 0
    var tileColumns = 0
    var enterAnimation: Animation? = null
    var exitAnimation: Animation? = null

    fun loadTile(displayLocation: Int, draweeView: SimpleDraweeView) {
        val context = draweeView.context
        val resources = context.resources
        tileSpacing = resources.getInteger(R.integer.tile_spacing)
        tileHeight = resources.getInteger(R.integer.tile_height)
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        tileColumns = resources.getInteger(R.integer.max_tile_grid_columns)
        // Locations 0, 1 and 2 map to three config ids. Any other value leaves configId null, so
        // only the resource fields above are set and no request is made.
        var configId: String? = null
        when (displayLocation) {
            0 -> configId = "anon-marketing-tiles"
            1 -> configId = "outofhome-marketing-tiles"
            2 -> configId = "inhome-marketing-tiles"
        }
        if (StringUtils.isNotEmpty(configId)) {
            val api = (AppManager.dependencyProvider.component as AppComponent).getMobiRestConnector()
                .getNewService(AggregatorAPI::class.java)
            tileService = TileRepositoryImpl(api)
            // A fade duration of 0 makes the drawee show its image at once instead of fading it
            // in.
            draweeView.setHierarchy(
                GenericDraweeHierarchyBuilder(resources)
                    .setFadeDuration(0)
                    .build()
            )

            val repository = tileService!!
            // The device query string is Base64-encoded before it is sent with the tile request.
            val query = Base64.encodeToString(ClientUtils.buildDeviceQueryString().toByteArray(), 10)
            val tiles = repository.api.getTile(
                "epg_data",
                configId, query
            )
                .flatMap(SharedDataMapper(10) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.Observable<Any>>)
                .map(ResponseMapper(11))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // On success the tile list goes to a dispatcher built with this loader and the view.
            // On any error the chain continues with the source from ResultMapper, built with the
            // same config id and view, instead of failing.
            val tilesWithFallback = tiles.doOnSuccess(
                TaskCallbackDispatcher(3, this, draweeView)
            )
                .onErrorResumeNext(ResultMapper(3, configId, draweeView))
            // Wrapping the Single in a Completable drops the list value. The Disposable is kept in
            // tileSubscription so the request can be cancelled.
            tileSubscription = CompletableFromSingle(tilesWithFallback).subscribe()
        }
    }

    companion object {

        var instance: MarketingTileLoader? = null

        /**
         * Creates the loader on first read and returns that same object afterwards. Assigning
         * instance replaces what INSTANCE returns.
         */
        val INSTANCE: MarketingTileLoader
            get() {
                if (instance == null) {
                    instance = MarketingTileLoader()
                }

                return instance!!
            }
    }
}
