/*
 * Runs one of several pipeline steps picked by kind, treating source as that step's collaborator:
 * handing an ad event to a consumer, loading offers for purchases, loading series details for
 * recordings, or flattening a mapped value into an Observable. Each branch casts p1 and source to
 * the types it expects, so a mismatched pair fails with a ClassCastException when apply runs. The
 * result type differs per branch: Unit, a Completable or an Observable.
 */
package app.ads.carousel

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import app.dispatch.DispatchingCallback
import app.content3.ResponseMapper
import app.content3.ResponseMapper2
import offers.OffersDataSource as OfferRepository
import app.offers.RawOffer
import app.dispatch4.ResultMapper
import com.symerex.client.connect.core.datasources.RecordingsDataSource2
import com.symerex.client.connect.core.recording.RecordingSourceMapper
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.SeriesLookupMapper
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.rest.data.PurchasedData
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.error.VendingException
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromIterable
import java.util.Objects

/**
 * Shared mapper whose behaviour is chosen by [kind]; [source] holds the
 * object the selected step works on.
 */
class MultiStepMapper(
    private val source: Any,
    private val kind: Int,
) : Function<Any, Any> {

    override fun apply(p1: Any): Any = when (kind) {
        0 -> {
            // Hands the ad event to the observer.
            val adEvent = p1 as AdDataEvent
            val observer = source as Consumer<AdDataEvent>
            observer.accept(adEvent)
            // Returns Unit so the mapped stream still emits one value per event.
            Unit
        }
        1 -> {
            // Loads the offers for the purchased items unless they are all cached already.
            val offers = p1 as List<PurchasedData>
            val api = source as VendingManager

            val offersList = offers.map { RawOffer(it.offer_id, thumbnailFormats = ArrayList()) }
            val repository = api.offerRepository
            val logger = OfferRepository.logger
            logger.info("OffersDataSource: Requesting offers...")
            // The cache counts as unchanged only if it is non-empty, has the same size and holds
            // every requested id; e.g. cached A,B with requested A,B skips the request, while
            // cached A,B,C with requested A,B goes to the server.
            if (repository.offerMap.isNotEmpty() && repository.offerMap.size == offersList.size &&
                offersList.all { repository.offerMap.containsKey(it.offerId) }
            ) {
                logger.info("OffersDataSource: OffersDataSource list unchanged, task completed.")
                CompletableEmpty.INSTANCE
            } else if (StringUtils.isEmpty(offersList)) {
                // Fails with VendingException when StringUtils.isEmpty reports the offer list
                // empty.
                io.reactivex.rxjava3.core.Completable.error(VendingException())
            } else {
                logger.info("OffersDataSource: Requesting offers from server")
                val offerIds = ArrayList<String>(offersList.size)
                for (offer in offersList) {
                    offerIds.add(offer.offerId)
                }
                // All ids go to the server as one comma-joined string in a single request.
                val ids = StringUtils.join(",", offerIds)
                val offerDetails = repository.offerService.getOfferDetailsObservable(ids, "launch_sequence")
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .flatMapIterable(ResponseMapper(2) as Function<Any, Iterable<Any>>)
                    .map(ResultMapper(offersList, 4))
                    .toList()
                // Wrapping the Single drops the offer list, so callers see only completion or
                // error; the list reaches the repository through the doOnSuccess callback.
                CompletableFromSingle(
                    offerDetails.doOnSuccess(DispatchingCallback(repository, 6)),
                )
            }
        }
        2 -> {
            // Loads the series details for the given series recordings.
            val seriesList = p1 as List<SeriesRecording>
            val recordingsDataSource = source as RecordingsDataSource2

            // A missing recording feature counts as disabled.
            recordingsDataSource.isRecordingEnabled = recordingsDataSource.recordingFeature?.isEnabled() ?: false

            val seriesIds = seriesList.map { it.series_id }
            // concatMapEager subscribes to the chunk fetches eagerly but emits their results in
            // chunk order, and toList waits for all of them before ResponseMapper2 sees the full
            // series list.
            RecordingUtils.chunkIds(30, seriesIds)
                .concatMapEager(com.symerex.client.connect.core.recording.SeriesFetchFunctions.FETCH_SERIES_CHUNK)
                .flatMap(com.symerex.client.connect.core.recording.RecordingFunctions.FLATTEN_SERIES)
                .toList()
                .toObservable()
                .flatMap(ResponseMapper2(seriesList, 17) as Function<List<com.symerex.client.rest.data.SeriesData>, io.reactivex.rxjava3.core.Observable<Any>>)
        }
        else -> {
            // Maps the value to an iterable and emits its elements.
            val cta = p1.let {
                val mapper = source as Function<Any, Any>
                mapper.apply(it)
            }
            cta.let {
                // A null result throws NullPointerException with this message instead of reaching
                // ObservableFromIterable.
                Objects.requireNonNull(it, "The mapper returned a null Iterable") as Iterable<Any?>
            }
                .let { ObservableFromIterable(it) }
        }
    }
}
