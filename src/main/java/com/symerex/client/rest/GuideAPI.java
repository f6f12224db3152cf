package com.symerex.client.rest;

import com.symerex.client.rest.data.CancelSeriesRecordingResponse;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.RecordingMaster;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.rest.data.RecordingsResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse;
import com.symerex.client.rest.data.SeriesRecordingResponse;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.UpdateSeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandResponse;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.platform.guide.dto.RecordingInput;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The guide backend: search, shared references, programs and single recordings. As in the other
 * REST interfaces, braced path segments without a @Path parameter ({carrierproductversion}, the guide
 * provider) are left for the client's interceptors. A cacheTime of
 * MobiRestConnector.CACHE_TIME_DEFAULT (null) leaves the Cache-Control header out.
 */
public interface GuideAPI {

    String SEARCH_HOST = "guide/v5.1/search/{carrierproductversion}";
    String LINEUP_HOST = "guide/v5.1/lineup/{carrierproductversion}";
    String RECORDING_HOST = "guide/v5/recording/{carrierproductversion}/{guide-provider}";

    @GET(SEARCH_HOST + "/search/details.json")
    Observable<SearchDetailsResponse> searchDetails(@Header("Cache-Control") String cacheTime,
                                                    @QueryMap Map<String, String> params);

    @GET(SEARCH_HOST + "/search/shared/details.json")
    Observable<SearchDetailsResponse> searchDetailsWithSharedGrouping(@Header("Cache-Control") String cacheTime,
                                                                      @QueryMap Map<String, String> params);

    @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
    Observable<SearchDetailsResponse> searchDetailsWithSharedGroupingV2(@Header("Cache-Control") String cacheTime,
                                                                        @QueryMap Map<String, String> params);

    /**
     * The search pages' forms of searchDetails and searchDetailsWithSharedGroupingV2: they also
     * send the page's options (e.g. its retry option) in the "x-app-options" header, as the
     * platform's search endpoints do. A null value leaves the header out.
     */
    @GET(SEARCH_HOST + "/search/details.json")
    Observable<SearchDetailsResponse> searchDetails(@Header("Cache-Control") String cacheTime,
                                                    @Header("x-app-options") String appOptions,
                                                    @QueryMap Map<String, String> params);

    @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
    Observable<SearchDetailsResponse> searchDetailsWithSharedGroupingV2(@Header("Cache-Control") String cacheTime,
                                                                        @Header("x-app-options") String appOptions,
                                                                        @QueryMap Map<String, String> params);

    @GET(SEARCH_HOST + "/search.json")
    Observable<SearchResponse> search(@Header("Cache-Control") String cacheTime,
                                      @QueryMap Map<String, String> params);

    @GET(SEARCH_HOST + "/search/shared.json")
    Observable<SearchResponse> searchWithSharedGrouping(@Header("Cache-Control") String cacheTime,
                                                        @QueryMap Map<String, String> params);

    @GET(LINEUP_HOST + "/shared_ref/details.json")
    Observable<SharedRefDetailsResponse> getSharedRefDetails(@Query("profile_id") String profileId,
                                                             @Query("ids") String refIds,
                                                             @Query("lineup") String lineup,
                                                             @Query("bte2_lineup") String bte2Lineup);

    /** The extended call: paging of the assets and the activity tags of the profile. */
    @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<SharedRefDetailsResponse> getSharedRefDetails(@Query("profile_id") String profileId,
                                                             @Query("ids") String refIds,
                                                             @Query("offset") String offset,
                                                             @Query("length") String length,
                                                             @Query("lineup") String lineup,
                                                             @Query("bte2_lineup") String bte2Lineup,
                                                             @Query("include_activity_tag") Boolean activityTag);

    /** The programs of the channels (comma-separated ids) in the current EPG range. */
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<ProgramResponse> getProgramByIds(@Query("channel_ids") String channelIds,
                                                @Query("lineup") String lineup);

    @GET(RECORDING_HOST + "/{profile_id}/single.json")
    rx.Observable<RecordingsResponse> getListSingleRecording(@Header("Authorization") String authorization,
                                                             @Path("profile_id") String profileId,
                                                             @Query("recording_status") String status,
                                                             @Query("start_time") String startTime,
                                                             @Query("end_time") String endTime,
                                                             @Query("program_id") String programId,
                                                             @Query("channel_id") String channelId,
                                                             @Query("series_id") String seriesId,
                                                             @Query("shared_ref_id") String sharedRefId,
                                                             @Query("include_deleted") Boolean includeDeleted);

    @POST(RECORDING_HOST + "/{profile_id}/single.json")
    rx.Observable<Recording> manageSingleRecordings(@Header("Authorization") String authorization,
                                                    @Path("profile_id") String profileId,
                                                    @Query("program_id") String programId,
                                                    @Body RecordingInput input);

    /** Cancels a series recording on the given channels (comma-separated ids); the answer tells per channel. */
    @DELETE("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<CancelSeriesRecordingResponse> cancelSeriesRecordings(@Header("Authorization") String authorization,
                                                                     @Path("profile_id") String profileId,
                                                                     @Query("series_id") String seriesId,
                                                                     @Query("channel_id") String channelIds);

    /** Cancels a series recording made across all channels: no channel is named. */
    @DELETE("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<CancelSeriesRecordingResponse> cancelSeriesRecordingsAcrossAllChannels(@Header("Authorization") String authorization,
                                                                                      @Path("profile_id") String profileId,
                                                                                      @Query("series_id") String seriesId);

    /** The on-demand items with the given inventory ids (comma-separated). */
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<VideoOnDemandResponse> getOnDemand(@Query("inventory_ids") String inventoryIds);

    /** The series with the given ids (comma-separated). */
    @GET("guide/v5.1/lineup/series.json")
    Observable<SeriesResponse> getSeriesDetails(@Query("series_ids") String seriesIds);

    /**
     * The series with the given ids (comma-separated), with the Cache-Control header and the
     * include_children flag; a null cacheTime or flag leaves it out.
     */
    @GET("guide/v5.1/lineup/series.json")
    Observable<SeriesResponse> getSeriesDetails(@Header("Cache-Control") String cacheTime,
                                                @Query("series_ids") String seriesIds,
                                                @Query("include_children") Boolean includeChildren);

    /** One program of the guide by its id. */
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<ProgramData> getProgramDetails(@Path("program_id") String programId);

    /** The programs of the channels (comma-separated ids) that air from startTime (s) for timeslice seconds. */
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<ProgramResponse> getProgramsInWindow(@Query("channel_ids") String channelIds,
                                                    @Query("start_time") long startTime,
                                                    @Query("timeslice") long timeslice);

    /**
     * Asks for an action ("create", "update", "cancel", "delete"...) on the recording of one
     * program for the profile; the answer is the recording as the backend now holds it.
     */
    @POST(RECORDING_HOST + "/{profile_id}/single.json")
    Single<Recording> submitSingleRecording(@Header("Authorization") String authorization,
                                            @Path("profile_id") String profileId,
                                            @Query("action") String action,
                                            @Body RecordingInput input);

    /** Creates a series recording for the profile on the channels the body names; the answer tells per channel. */
    @POST("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Observable<SeriesRecordingResponse> createSeriesRecordings(@Header("Authorization") String authorization,
                                                               @Path("profile_id") String profileId,
                                                               @Body com.symerex.client.rest.data.CreateSeriesRecording recording);

    /** Applies new options to a series recording on the channels the update names; the answer tells per channel. */
    @PUT("guide/v5.1/recording/{carrierproductversion}/{guide-provider}/{profile_id}/series.json")
    Single<SeriesRecordingResponse> updateSeriesRecordings(@Header("Authorization") String authorization,
                                                           @Path("profile_id") String profileId,
                                                           @Body UpdateSeriesRecording update);

    /** The profile's recordings and series recordings, filtered as the single-recording list is. */
    @GET(RECORDING_HOST + "/{profile_id}/all.json")
    Observable<RecordingMaster> getListAllRecording(@Header("Authorization") String authorization,
                                                    @Path("profile_id") String profileId,
                                                    @Query("recording_status") String status,
                                                    @Query("start_time") String startTime,
                                                    @Query("end_time") String endTime,
                                                    @Query("program_id") String programId,
                                                    @Query("channel_id") String channelId,
                                                    @Query("series_id") String seriesId,
                                                    @Query("shared_ref_id") String sharedRefId,
                                                    @Query("include_deleted") Boolean includeDeleted);

    /** The profile's series recordings with their details (v5.3). */
    @GET("core/v5.3/recording/{carrierproductversion}/seriesRecordings/{profile_id}/detail.json")
    Observable<SeriesRecordingDetailsResponse> getSeriesRecordingDetails(@Header("Authorization") String authorization,
                                                                         @Path("profile_id") String profileId);

    /**
     * One page of the profile's recordings (v5.3): at most pageSize of them from nextPageCursor (none: the first
     * page); the answer's nextPageCursor is empty on the last page.
     */
    @GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/summary.json")
    Observable<RecordingsResponse> getRecordingsSummary(@Header("Authorization") String authorization,
                                                        @Path("profile_id") String profileId,
                                                        @Query("pageSize") Integer pageSize,
                                                        @Query("nextPageCursor") String nextPageCursor);

    /** A page of the most popular content (v5.1), filtered by the request's parameters (length, start_index, region...). */
    @GET("guide/v5.1/recommendations/{carrierproductversion}/popular.json")
    Observable<RecommendationsResponse> getPopularityRecommendations(@QueryMap Map<String, String> params);

    /** A page of a profile's recommendations (v5.1), filtered by the request's parameters as the popular ones are. */
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/recommendation.json")
    Observable<RecommendationsResponse> getProfileRecommendations(@Path("profile_id") String profileId,
                                                                  @Header("Authorization") String authorization,
                                                                  @QueryMap Map<String, String> params);

    /**
     * A profile's recommendations related to one item (v5.1, the path of ContentRecommendationEndPointV51Api):
     * relatedTo names the content as "ref_type|id",
     * sessionKey is the signed-in session (x-symerex-sid), params filter as for the other pages.
     */
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/content/{content_id}/recommendation.json")
    Observable<RecommendationsResponse> getRelatedContent(@Path("profile_id") String profileId,
                                                          @Path("content_id") String relatedTo,
                                                          @Header("x-symerex-sid") String sessionKey,
                                                          @QueryMap Map<String, String> params);

    /**
     * The items related to refId (of refTypes), the related-content row without enhanced recommendations: the
     * path of RecommendationEndpointApi.getRecommendationsForContent (ref_type, ref_id,
     * recommendation_type, length).
     */
    @GET("guide/v5/recommendations/{carrierproductversion}/{guide_provider}/content/recommendation.json")
    Observable<SearchResponse> getRelatedContent(@Query("ref_type") String refTypes,
                                                 @Query("ref_id") String refId,
                                                 @Query("recommendation_type") String recommendationType,
                                                 @Query("facets") String facets,
                                                 @Query("length") Integer length,
                                                 @Query("regions") String regions);

    /**
     * The catch-up details of the programs in program_ids (comma-separated): the airings the guide
     * still offers as catch-up, under "programs".
     */
    @GET(RECORDING_HOST + "/catchup/recording_details.json")
    Single<ProgramResponse> getCatchupRecordingDetails(@Header("Cache-Control") String cacheTime,
                                                       @Query("program_ids") String programIds);

    /** The profile's recording of one program (v5.3 details); a program with no recording answers 404. */
    @GET("core/v5.3/recording/{carrierproductversion}/recordings/{profile_id}/detail/{program_id}.json")
    Single<Recording> fetchRecordingDetailsByProgramIdV53(@Header("Authorization") String authorization,
                                                          @Path("profile_id") String profileId,
                                                          @Path("program_id") String programId);

    /** The lineup's networks named in networks (comma-separated), each with its channels. */
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Single<com.symerex.client.rest.data.NetworksResponse> getNetworks(@Query("networks") String networks);

    /**
     * The series with the given ids (comma-separated) from the v5.2 lineup, for a lineup and a
     * device type, with its children when includeChildren is set; null values are left out.
     */
    @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
    Observable<SeriesResponse> getSeriesDetailsV2(@Header("Cache-Control") String cacheTime,
                                                  @Header("x-app-options") String appOptions,
                                                  @Query("series_ids") String seriesIds,
                                                  @Query("lineup") String lineup,
                                                  @Query("device") com.symerex.client.connect.core.util.DeviceType deviceType,
                                                  @Query("include_children") Boolean includeChildren);
    /**
     * The profile's recording usage summary (RecordingSupplier kind 1); the asker's tag goes as the request context
     * (e.g. "launch_sequence", which the retry policies name for usage_summary.json).
     */
    @GET(RECORDING_HOST + "/{profile_id}/usage_summary.json")
    Observable<com.symerex.client.rest.data.RecordingUsageSummary> getRecordingUsageSummary(@Header("Authorization") String authorization,
                                                    @Header("x-request-context") String requestContext,
                                                    @Path("profile_id") String profileId);

    /**
     * The lineup's persons matching the filter params (the PCD filter rows' "fetchPersons_v5" data
     * source, PCDFilterLoader).
     */
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/persons.json")
    Single<com.symerex.client.rest.data.PersonsRoot> getPersons(@QueryMap Map<String, String> params);

    /**
     * A page of the recommendations of one profile (v5.1), as search hits: of the given
     * recommendation type, with the named facets, from offset for length items, in the user's
     * regions. The user's id goes in the x-symerex-sid header. content.ContentSupplier kind 3 (the
     * recommendations without the enhanced service) is its only caller.
     */
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/recommendation.json")
    Observable<SearchResponse> getRecommendations(@Path("profile_id") String profileId,
                                                  @Header("x-symerex-sid") String userId,
                                                  @Query("recommendation_type") String recommendationType,
                                                  @Query("facets") String facets,
                                                  @Query("offset") Integer offset,
                                                  @Query("length") Integer length,
                                                  @Query("regions") String regions);
}
