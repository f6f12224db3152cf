package app.screens

import app.scheduler.AndroidSchedulers
import com.symerex.client.rest.data.Screen
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import com.symerex.client.connect.core.pcd.ScreenLoader as AggregatorScreenLoader

/**
 * Loads the aggregator screen that config names (through core.pcd.ScreenLoader, off the main
 * thread) and hands it to host on the main thread. DispatchRunnable kind 7 (ScreenPresenter) is
 * its only user.
 */
class ScreenLoader(private val host: Host, private val config: Config) {

    /** Shows the loaded screen or the failure. */
    interface Host {
        fun onScreenLoaded(screen: Screen)
        fun onScreenFailed(error: Throwable)
    }

    /** The screen's name and its request parameters. */
    class Config(val screenName: String, val params: LinkedHashMap<String, String>) {
        /** The screen last loaded for this config; load(false) shows it again without a request. */
        var loaded: Screen? = null
    }

    /** Loads the first page of the screen; a screen already loaded is reused unless forceRefresh. */
    fun load(forceRefresh: Boolean): Disposable? {
        val loaded = config.loaded
        if (!forceRefresh && loaded != null) {
            host.onScreenLoaded(loaded)
            return null
        }
        return Single.fromCallable { AggregatorScreenLoader(config.params).loadScreen(config.screenName, null, true, false, config.params) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ screen ->
                config.loaded = screen
                host.onScreenLoaded(screen)
            }, { error -> host.onScreenFailed(error) })
    }
}
