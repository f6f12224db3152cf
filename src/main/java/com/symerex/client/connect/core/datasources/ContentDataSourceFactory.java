/*
 * Maps each ContentDataSource.Type to a newly built source by switching on the enum's ordinal.
 * Most types get one concrete source; several pair two sources inside a RecommendationCacheSource,
 * and a few get fields set after construction, such as page size, paging offset, filter flags or
 * injected collaborators. Nothing is cached here, so every call returns a fresh instance with its
 * own state. Sources that need the auth controller, marketing tile manager or vending manager read
 * them from shared singletons at call time, so those must be initialized before such types are
 * requested.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.vending.VendingManager;

import java.util.ArrayList;

public final class ContentDataSourceFactory {

    /** A new source of [type] (the name its error message and most later callers use). */
    @SuppressWarnings("rawtypes")
    public static ContentDataSource createSource(ContentDataSource.Type type) {
        // Delegates unchanged, so both entry points build identical sources and share one error
        // message, which names createSource.
        return createSource2(type);
    }

    /**
     * Because dispatch uses ordinal(), reordering or inserting constants in ContentDataSource.Type
     * remaps every case below, so the numbers must move with the enum; ordinals with no case, such
     * as 30 and 31, fall to default.
     */
    @SuppressWarnings("rawtypes")
    public static ContentDataSource createSource2(ContentDataSource.Type type) {
        // Cases follow the declaration order of ContentDataSource.Type.
        switch (type.ordinal()) {
            case 0:
                ProviderNetworksDataSource networksDataSource = new ProviderNetworksDataSource(ContentDataSource.Type.NETWORK, SearchRequest.class);
                // The network source is given an empty, mutable id list before it is returned.
                networksDataSource.ids = new ArrayList<>();
                return networksDataSource;
            case 1: return new ChannelDataSource(ContentDataSource.Type.CHANNEL, EpgProgramEntry.class);
            // Series pairs a SeriesDataSource with a SeriesRequestFactory inside a
            // RecommendationCacheSource; movies (case 5) and the two search-backed cases (9 and
            // 10) use the same pattern with other pairs.
            case 2: SeriesDataSource seriesDataSource = new SeriesDataSource();
                SeriesRequestFactory requestFactory = new SeriesRequestFactory(ContentDataSource.Type.SERIES);
                return new RecommendationCacheSource(seriesDataSource, requestFactory);
            case 3: return new ClipDataSource(ContentDataSource.Type.CLIP);
            case 4: return new MusicDataSource(ContentDataSource.Type.MUSIC);
            case 5:
                MovieRecommendationDataSource movieRecommendationDataSource = new MovieRecommendationDataSource();
                MovieSearchDataSource searchDataSource = new MovieSearchDataSource(ContentDataSource.Type.MOVIE);
                return new RecommendationCacheSource(movieRecommendationDataSource, searchDataSource);
            case 6: return new VodByIdsDataSource(ContentDataSource.Type.VOD, String.class);
            case 7: return new PopularityDataSource();
            // The auth controller is fetched from AppManager.dependencies on each call, so the
            // source holds whichever controller is current at creation.
            case 8: return new ProfileRecommendationsDataSource(AppManager.dependencies.getAuthController());
            // Popularity combined with a fresh SearchResultDataSource; case 7 returns the
            // popularity source alone and case 19 the search source alone.
            case 9:
                PopularityDataSource popularityDataSource = new PopularityDataSource();
                SearchResultDataSource searchResultDataSource = new SearchResultDataSource();
                return new RecommendationCacheSource(popularityDataSource, searchResultDataSource);
            case 10:
                ProfileRecommendationsDataSource profileRecommendationsDataSource = new ProfileRecommendationsDataSource(AppManager.dependencies.getAuthController());
                SearchResultDataSource searchResultDataSource2 = new SearchResultDataSource();
                return new RecommendationCacheSource(profileRecommendationsDataSource, searchResultDataSource2);
            case 11:
                // Recently watched row: requireActive and requireVisible are both off here, unlike
                // the recents source built in case 12.
                SingleFilterDataSource recentlyWatchedSource = new SingleFilterDataSource(ContentDataSource.Type.RECENTLY_WATCHED, null);
                recentlyWatchedSource.requireActive = false;
                recentlyWatchedSource.requireVisible = false;
                return recentlyWatchedSource;
            case 12:
                // Related-to-recents gets its own recently watched source with requireActive on
                // and requireVisible off, plus a RelatedContentDataSource on the same auth
                // controller; both are wired through public fields, since the constructor takes
                // neither.
                AuthController authController = AppManager.dependencies.getAuthController();
                RelatedToRecentsDataSource relatedToRecentsDataSource = new RelatedToRecentsDataSource(ContentDataSource.Type.RELATED_TO_RECENTS, PageKey.class);
                SingleFilterDataSource recentsSource = new SingleFilterDataSource(ContentDataSource.Type.RECENTLY_WATCHED, null);
                recentsSource.requireVisible = false;
                recentsSource.requireActive = true;
                relatedToRecentsDataSource.recentsSource = recentsSource;
                relatedToRecentsDataSource.authSource = new RelatedContentDataSource(authController);
                return relatedToRecentsDataSource;
            case 13:
                return new RecordingsDataSource(ContentDataSource.Type.RECENTLY_RECORDED);
            case 14: return new RecordingsDataSource2(ContentDataSource.Type.SCHEDULED_RECORDINGS);
            case 15: return new SportsOnNowDataSource(ContentDataSource.Type.SPORTS_ON_NOW);
            case 16: return new NewsDataSource(ContentDataSource.Type.NEWS_ON_NOW);
            case 17: return new MoviesDataSource(ContentDataSource.Type.MOVIES_ON_NOW);
            case 18: return new AggregatorDataSource(ContentDataSource.Type.AGGREGATOR_LIST, AggregatorRequest.class);
            case 19: return new SearchResultDataSource();
            case 20:
                ContentDataSource<?> source = new GuideSearchDataSource(ContentDataSource.Type.CHANNEL_SEARCH_RESULT, SearchRequest.class);
                // Channel search results page 25 at a time, the same size SearchResultDataSource
                // sets for itself.
                source.pageSize = 25;
                return source;
            case 21: return new MarketingTilesDataSource(AppManager.dependencies.getMarketingTileManager());
            case 22: return new RelatedContentDataSource(AppManager.dependencies.getAuthController());
            case 23: return new SearchDataSource(ContentDataSource.Type.FULL_SEARCH_QUERY, SearchParams.class);
            case 24:
                ProgramGuideDataSource programGuideDataSource = new ProgramGuideDataSource(ContentDataSource.Type.LIVE, SearchRequest.class);
                // The live guide source starts paging at offset 0.
                programGuideDataSource.pageOffset = 0;
                return programGuideDataSource;
            case 25:
                // The vending source receives the VendingManager singleton through a field after
                // construction.
                VendingManager vendingManager = VendingManager.getInstance();
                VendingContentDataSource vendingContentDataSource = new VendingContentDataSource(ContentDataSource.Type.OFFER, SortCriteria.class);
                vendingContentDataSource.vendingManager = vendingManager;
                return vendingContentDataSource;
            case 26: return new CatchupDataSource(ContentDataSource.Type.CATCHUP, CatchupRequest.class);
            case 27: return new DetailsByIdDataSource(ContentDataSource.Type.PROGRAM, String.class);
            case 28: return new EpisodeDataSource(ContentDataSource.Type.EPISODE);
            case 29: return new SharedRefDetailsDataSource(ContentDataSource.Type.SHARED_REF_DETAILS, ChannelIdQuery.class);
            case 32: return new TileContainerDataSource();
            case 33: return new CarouselDataSource();
            case 34: return new SearchDetailsDataSource(ContentDataSource.Type.SEARCH_SHARED, SearchParams.class);
            case 35: return new SharedGroupingSearchDataSource(ContentDataSource.Type.SEARCH_SHARED_CHANNEL_WITH_FACET, SearchRequest.class);
            case 36: return new FilteredRecordingDataSource(ContentDataSource.Type.FILTERED_RECORDING);
            // Reached for ordinals without a case, for example 30 and 31; the message carries the
            // constant's name.
            default: throw new IllegalArgumentException("ContentDataSourceFactory -> createSource() is called with illegal data type: " + type.name());
        }
    }
}
