package com.symerex.client.connect.mobile.details

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * Subscribes to the page load: [onError] on a failure, [onComplete] once it is done. Its only
 * user is SeriesEpisodeDetailsActivity.initializePage (the load when playback starts at once).
 */
fun Completable.listen(onError: Consumer<in Throwable>, onComplete: Action): Disposable =
        subscribe(onComplete, onError)
