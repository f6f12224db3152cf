package com.symerex.client.connect.core.datasources

import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

/** Starts [loader]'s load of the series [seriesId] for each subscriber and hands it its result or error. */
class SeriesDetailsSubscriber(val loader: SeriesDetailsLoader, val seriesId: String) : SingleOnSubscribe<ContentData> {

	override fun subscribe(emitter: SingleEmitter<ContentData>) {
		emitter.setDisposable(loader.load(seriesId).subscribe({ emitter.onSuccess(it) }, { emitter.tryOnError(it) }))
	}
}
