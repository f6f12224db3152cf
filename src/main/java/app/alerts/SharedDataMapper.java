/*
 * Acts as an RxJava Function whose mapping is chosen by mapperType: 29 numbered cases plus a
 * default. Each case casts the input to the type it expects, so a mapper may only be used on a
 * stream of that type or apply throws ClassCastException. The cases are error handlers that drop
 * or translate a Throwable, converters from REST responses to ContentData, season items or program
 * entries, and flat-mappers that return Observable, Single or Completable. Return types differ per
 * case, so the operator using a mapper must expect that case's type.
 */
package app.alerts;

import com.symerex.client.vending.OfferStatus;
import app.seasons.SeasonItem;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import app.media.ResultMapper;
import app.offers.OfferSummary;
import app.series.ContentMapper;
import app.series.RecordingAwareEpisodeSource;

import android.graphics.Bitmap;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.datasources.ChannelIdQuery;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;

public final class SharedDataMapper implements Function {
    public final int mapperType;

    public SharedDataMapper(int mapperType) {
        this.mapperType = mapperType;
    }

    @Override
    public final Object apply(Object input) {
        // Only cases 8 and 27 use this source type, to look up shared-reference details.
        ContentDataSource.Type type = ContentDataSource.Type.SHARED_REF_DETAILS;
        switch (this.mapperType) {
            // Drops the error: the stream ends empty.
            case 0: {
                Throwable it = (Throwable) input;
                return Observable.empty();
            }
            // Replaces the error with a single Result2.Idle, so the stream ends in the idle state
            // instead of failing.
            case 1: {
                Throwable error = (Throwable) input;
                return Observable.just(Result2.Idle.INSTANCE);
            }
            // Returns a Single so it can serve a flatMapSingle step, wrapping the program in a new
            // EpgProgramEntry.
            case 2: {
                ProgramData program = (ProgramData) input;
                return Single.just(new EpgProgramEntry(program));
            }
            // Wraps a loaded bitmap as a successful Result2.
            case 3: {
                Bitmap bitmap = (Bitmap) input;
                return new Result2.Success<>(bitmap);
            }
            // Reads only the first navigator and makes one SeasonItem per entry, each carrying the
            // navigator's count and false. For example, entries "S1" and "S2" with count 2 give
            // two items, both with count 2. When hasItems reports no navigators or no entries, the
            // list is empty, never null.
            case 4: {
                SearchDetailsResponse response = (SearchDetailsResponse) input;
                ArrayList seasons = new ArrayList<>();
                if (StringUtils.hasItems(response.navigators)) {
                    Navigator navigator = response.navigators.get(0);
                    if (StringUtils.hasItems(navigator.entries)) {
                        for (NavigatorEntry entry : navigator.entries) {
                            seasons.add(new SeasonItem(entry.name, navigator.count, false));
                        }
                    }
                }
                return seasons;
            }
            case 5:
                return ((ContentData) input).contentId;
            case 6:
                return ((RecordingAwareEpisodeSource.IndexedContent) input).content;
            // Converts every shared ref before anything is emitted. A conversion failure therefore
            // throws from apply rather than surfacing partway through the stream.
            case 7: {
                ArrayList shareList = new ArrayList<>();
                for (SharedRef sharedRef : ((SharedRefDetailsResponse) input).shared_refs) {
                    shareList.add(ContentDataMapper.fromSharedRef(sharedRef));
                }
                return Observable.fromIterable(shareList);
            }
            // A shared_ref item with no referenced program is replaced by a SHARED_REF_DETAILS
            // lookup of its contentId. Single.fromObservable errors if that lookup emits nothing
            // or more than one item. Any other item is passed through as is.
            case 8: {
                ContentData data = (ContentData) input;
                if ("shared_ref".equals(data.refType) && StringUtils.isEmpty(data.getRefProgram())) {
                    ChannelIdQuery query = new ChannelIdQuery(data.contentId);
                    return Single.fromObservable(ContentDataSourceFactory.createSource2(type).load(query));
                }
                return Single.just(data);
            }
            // Cases 9 to 11 flatten a list field into separate items. fromIterable rejects a null
            // list, so such input makes apply throw NullPointerException.
            case 9:
                return Observable.fromIterable(((SearchDetailsResponse) input).hits);
            case 10:
                return Observable.fromIterable(((AggregatorTileListResponse.Tiles) input).tile_items);
            case 11:
                return Observable.fromIterable(((AggregatorTileListResponse.Tiles) input).tile_items);
            // Unlike 10 and 11, a null Tiles or a tile list that StringUtils.isEmpty reports empty
            // becomes a DATA_ERROR SimpleException with an empty message, emitted downstream.
            case 12: {
                AggregatorTileListResponse.Tiles tiles = (AggregatorTileListResponse.Tiles) input;
                if (tiles != null && !StringUtils.isEmpty(tiles.tile_items)) {
                    return Observable.fromIterable(tiles.tile_items);
                }
                return Observable.error(new SimpleException(ErrorType.DATA_ERROR, ""));
            }
            // Cases 13 and 15 both convert the program held in a search hit's result.
            case 13:
                return ContentDataMapper.fromProgram(((SearchHitDetails) input).result.program);
            case 14: {
                // Builds an OFFER ContentData from an availability check. It copies the offer's
                // name, id, sku and thumbnail id, and keeps the status itself as
                // availabilityCheck.
                OfferStatus availability = (OfferStatus) input;
                ContentData data = new ContentData();
                data.type = ContentData.Type.OFFER;
                data.refType = "offer";
                OfferSummary delegate = availability.getOffer();
                OfferData offer = delegate.offer;
                data.title = offer.name;
                data.contentId = offer.offer_id;
                data.sku = offer.sku;
                data.imageId = offer.thumbnail_id;
                String thumb;
                // The image format is the first entry of thumbnail_format_list, or PNG when the
                // list has no items. For example, [JPG, PNG] gives JPG. The ternaries swap a list
                // without items for an empty list, so get(0) runs only after hasItems succeeded.
                if (StringUtils.hasItems(StringUtils.hasItems(offer.thumbnail_format_list)
                        ? offer.thumbnail_format_list : new ArrayList<>())) {
                    OfferData current = delegate.offer;
                    thumb = (String) (StringUtils.hasItems(current.thumbnail_format_list)
                            ? current.thumbnail_format_list : new ArrayList<>()).get(0);
                } else {
                    thumb = "PNG";
                }
                data.imageFormat = thumb;
                data.availabilityCheck = availability;
                return data;
            }
            case 15:
                return ContentDataMapper.fromProgram(((SearchHitDetails) input).result.program);
            case 16:
                return ContentDataMapper.fromProgram((ProgramData) input);
            // Cases 17 and 26 behave like case 0: the error is dropped and an empty Observable is
            // returned.
            case 17: {
                Throwable error = (Throwable) input;
                return Observable.empty();
            }
            // Maps each series inventory through ContentDataMapper.fromSeries. A null response, or
            // one without inventories, gives an empty list.
            case 18: {
                SeriesResponse episode = (SeriesResponse) input;
                ArrayList episodelist = new ArrayList<>();
                if (episode != null && StringUtils.hasItems(episode.inventories)) {
                    for (SeriesData series : episode.inventories) {
                        episodelist.add(ContentDataMapper.fromSeries(series));
                    }
                }
                return episodelist;
            }
            // A non-series item that names a series is replaced by that series, but only when
            // enhanced recommendations are supported. The series is fetched from the on-demand API
            // and mapped with ContentMapper. singleOrError makes this path fail unless exactly one
            // value arrives. Any other item passes through unchanged.
            case 19: {
                ContentData data = (ContentData) input;
                if (StringUtils.hasText(data.seriesId) && !data.isSeries()
                        && ClientUtils.isEnhancedRecommendationsSupported()) {
                    String seriesId = data.seriesId;
                    OnDemandApi api = AppManager.dependencies.getOnDemandApi();
                    return api.requestSeries(seriesId).flatMap(new ResultMapper(2, api, seriesId))
                            .map(new ContentMapper(seriesId, 0)).singleOrError().toObservable();
                }
                return Observable.just(data);
            }
            // Unlike case 7, the shared refs are emitted as they are, without conversion to
            // ContentData.
            case 20:
                return Observable.fromIterable(((SharedRefDetailsResponse) input).shared_refs);
            // Takes the first program. An empty list makes get(0) throw IndexOutOfBoundsException
            // from apply.
            case 21:
                return (ProgramData) ((ProgramResponse) input).programs.get(0);
            case 22:
                return TemplateFormatter.format((ContentData) input, "{parental_guidance_rating}");
            // Unwraps a successful Result2 to its ContentData. Any other result, such as Idle,
            // throws a MEDIA_ERROR SimpleException, which RxJava delivers as an error signal.
            case 23: {
                Result2 result = (Result2) input;
                if (!(result instanceof Result2.Success)) {
                    throw new SimpleException(ErrorType.MEDIA_ERROR, "Failed to get program details");
                }
                return (ContentData) ((Result2.Success) result).value;
            }
            // The replacement stream for the error comes from
            // MobiErrorException.mapObservableError.
            case 24: {
                Throwable error = (Throwable) input;
                return MobiErrorException.mapObservableError(error);
            }
            // Cases 25 and 28 both drop the error and return a Completable that completes at once,
            // for Completable streams.
            case 25: {
                Throwable error = (Throwable) input;
                return Observable.empty().ignoreElements();
            }
            case 26: {
                Throwable error = (Throwable) input;
                return Observable.empty();
            }
            // Stricter than case 8: a shared_ref is looked up only when both its channel and
            // program references are empty. The query also carries the current user id. The source
            // Observable is returned directly, so every item it emits passes through.
            case 27: {
                ContentData data = (ContentData) input;
                if ("shared_ref".equals(data.refType) && StringUtils.isEmpty(data.getRefChannel())
                        && StringUtils.isEmpty(data.getRefProgram())) {
                    return ContentDataSourceFactory.createSource2(type).load(new ChannelIdQuery(data.contentId, AppManager.dependencies.getUserInfo().getUserId(), false));
                }
                return Observable.just(data);
            }
            case 28: {
                Throwable error = (Throwable) input;
                return io.reactivex.rxjava3.core.Completable.complete();
            }
            // Any other mapperType treats the input as a SearchResponse and returns its
            // navigators, or a new empty list when it has none.
            default: {
                SearchResponse searchResponse = (SearchResponse) input;
                return StringUtils.hasItems(searchResponse.navigators) ? searchResponse.navigators : new ArrayList<>();
            }
        }
    }
}
