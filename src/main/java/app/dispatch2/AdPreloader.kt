package app.dispatch2

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Warms the ads SDK up before the first ad; app.browse.CallbackDispatcher (its target a
 * PreInitImaSdkTask) is its only implementation, and [preloadAdsSdk] is told where a finished preload
 * would be reported.
 */
interface AdPreloader {
    fun preloadAdsSdk(successCallback: AdPreloadEmitter)
}

/** Where a preload reports that it finished. */
typealias AdPreloadEmitter = SingleEmitter<Boolean>
