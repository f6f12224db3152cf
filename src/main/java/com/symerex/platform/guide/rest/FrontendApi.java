package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FrontendApi {

    /**
     * Fetches the lineup starting with the first program index in 24hrs window,
     * if not provided otherwise.
     *
     * @param guideProvider provider string
     * @param guideSource frontend or adobe
     * @param resourceId
     * @param inventoryIds channel id
     * @param offset
     * @param length
     * @param regions
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(
                            @Path("guide_provider") String guideProvider,
                            @Path("guideSource") String guideSource,
                            @Path("resourceId") String resourceId,
                            @Query("inventory_ids") String inventoryIds,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("regions") String regions);

    /**
     * Same request as the form above with x-app-options added. The header comes first, so every
     * other argument shifts one place right. offset and length go out exactly as given, so the
     * caller formats the numbers. A null for either leaves the key out, and the note above then
     * applies: the window starts at the first program in 24 hours.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/{guideSource}/{resourceId}.json")
    Observable<Object> fetchLineupForResource(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Path("guideSource") String guideSource,
                            @Path("resourceId") String resourceId,
                            @Query("inventory_ids") String inventoryIds,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("regions") String regions);

    /**
     * Fetches the program details for provided programID.
     *
     * @param guideProvider provider string
     * @param programID ID of the program
     * @param regions
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<Object> fetchProgramDetails(
                            @Path("guide_provider") String guideProvider,
                            @Path("program_id") String programID,
                            @Query("regions") String regions);

    /**
     * Overload of fetchProgramDetails carrying x-app-options. programID is a path segment, so it
     * must be non-null and Retrofit URL-encodes it. regions is optional and is dropped from the
     * URL when null.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
    Observable<Object> fetchProgramDetails(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Path("program_id") String programID,
                            @Query("regions") String regions);

    /**
     * Fetches the programs on given channels for given time window.
     * If there are too many programs available, caller may limit using
     * offset and length.
     *
     * @param guideProvider
     * @param channelID channel id
     * @param startTime
     * @param timeSlice
     * @param attributeList
     * @param offset
     * @param programLimit
     * @param regions
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<Object> fetchProgramsGivenChannels(
                            @Path("guide_provider") String guideProvider,
                            @Query("channels") String channelID,
                            @Query("start-time") String startTime,
                            @Query("timeslice") String timeSlice,
                            @Query("attribute-list") String attributeList,
                            @Query("programs") String programLimit,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("regions") String regions);
    /**
     * Overload of fetchProgramsGivenChannels with x-app-options. The result cap is the programs
     * key (programLimit), separate from the offset and length paging pair. The start time goes out
     * under start-time with a hyphen, unlike start_time in the search calls. Query pairs appear in
     * parameter order: channels, start-time, timeslice, attribute-list, programs, offset, length,
     * regions. For example, with only channel "a", offset "0" and length "20" set, the query is
     * ?channels=a&offset=0&length=20.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
    Observable<Object> fetchProgramsGivenChannels(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("channels") String channelID,
                            @Query("start-time") String startTime,
                            @Query("timeslice") String timeSlice,
                            @Query("attribute-list") String attributeList,
                            @Query("programs") String programLimit,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("regions") String regions);

    /**
     * Fetches details about given networks.
     *
     * @param guideProvider provider string
     * @param networkID network attribute
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(
                            @Path("guide_provider") String guideProvider,
                            @Query("networks") String networkID);

    /**
     * Overload of getNetworkDetails with x-app-options. The networks value is sent as a single
     * query string; a null leaves the key out entirely rather than sending it empty.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/network.json")
    Observable<Object> getNetworkDetails(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("networks") String networkID);
    /**
     * Calls the asset listing api
     * @param guideProvider provider string
     * @param seriesIds comma seperated series ids
     * @param includeChildren flag to determine if caller want to include children info also
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetailsForProvider(
                            @Path("guide_provider") String guideProvider,
                            @Query("series_ids") String seriesIds,
                            @Query("include_children") Boolean includeChildren);
    /**
     * Overload of getSeriesDetailsForProvider with x-app-options. includeChildren is a boxed
     * Boolean so that null omits include_children; true or false go out as the text "true" or
     * "false".
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/series.json")
    Observable<Object> getSeriesDetailsForProvider(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("series_ids") String seriesIds,
                            @Query("include_children") Boolean includeChildren);

    /**
     * Calls the asset details API without the SID
     * @param seriesIds comma seperated series ids
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/lineup/series.json")
    Observable<Object> getSeriesDetails(@Query("series_ids") String seriesIds);
    /**
     * Overload of getSeriesDetails with x-app-options. This calls the v5.1 path, which has no
     * guide provider segment. The method of the same name in LineupEndpointApi calls the
     * provider-scoped v5 endpoint instead, so the two are not interchangeable.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/lineup/series.json")
    Observable<Object> getSeriesDetails(@Header("x-app-options") String optionsHeader,
            @Query("series_ids") String seriesIds);

    /**
     * Calls the asset listing api
     * @param guideProvider provider string
     * @param inventoryID comma seperated inventory ids
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(
                            @Path("guide_provider") String guideProvider,
                            @Query("inventory_ids") String inventoryID,
                            @Query("offset") String offset,
                            @Query("length") String length);

    /**
     * Overload of getOnDemandLineup with x-app-options. offset and length are passed through as
     * text; for example "0" and "25" give offset=0&length=25.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/lineup/{carrierproductversion}/{guide_provider}/ondemand/inventories.json")
    Observable<Object> getOnDemandLineup(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("inventory_ids") String inventoryID,
                            @Query("offset") String offset,
                            @Query("length") String length);
    /**
     * Provides a list of suggestion based on length and query.
     * This is to auto complete searches.
     *
     * @param query
     * @param length
     * @param refType (Optional ) comma separated value of reference like channel, VOD, EPG
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    Observable<Object> getSearchSuggestionForProvider(
                            @Path("guide_provider") String guideProvider,
                            @Query("q") String query,
                            @Query("length") String length,
                            @Query("content_types") String refType);

    /**
     * Overload of getSearchSuggestionForProvider with x-app-options. On this v5 endpoint the
     * reference-type filter goes out as content_types, while the v5.1 suggestion call sends the
     * same argument as ref_types. Copying an argument list between them keeps the value but
     * changes the key.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/suggest.json")
    Observable<Object> getSearchSuggestionForProvider(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("q") String query,
                            @Query("length") String length,
                            @Query("content_types") String refType);

    /**
     * Provides a list of suggestion based on length and query.
     * This is to auto complete searches.
     *
     * @param query
     * @param length
     * @param refType (Optional ) comma separated value of reference like channel, VOD, EPG
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/suggest.json")
    Observable<Object> getSearchSuggestion(
                            @Query("q") String query,
                            @Query("length") String length,
                            @Query("ref_types") String refType);
    /**
     * Overload of getSearchSuggestion with x-app-options. This v5.1 path has no guide provider
     * segment, and refType is sent as ref_types.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/suggest.json")
    Observable<Object> getSearchSuggestion(@Header("x-app-options") String optionsHeader,
                            @Query("q") String query,
                            @Query("length") String length,
                            @Query("ref_types") String refType);
    /**
     * Provides search results (EPG and VOD results) which matches the search query string provided.
     *
     * @param guideProvider
     * @param queryString - Querystring to find programs matching with query string from
     *                      title and description
     * @param offset  - Start index of the page
     * @param length  - Number of entries in a page/ number of records to be returned in the response
     * @param timeSlice (optional) -  Duration of schedules - It will in the range of 0 - 24h
     * @param startTime (optional)-  Start date/time, if not given current date time will be used
     * @param refType (optional) - Comma separated values of reference type
     *                like 'channel', 'VOD', 'EPG', by default all enabled will be used
     * @param facets (optional) - Facets to restrict search to
     * @param sortBy  - Can be http_image_suitecast_landscape_s etc
     * @param sortDirection  - can be asc/desc
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/details.json")
    Observable<Object> searchContentDetailsForProvider(
                            @Path("guide_provider") String guideProvider,
                            @Query("q") String queryString,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("timeslice") String timeSlice,
                            @Query("start_time") String startTime,
                            @Query("ref_types") String refType,
                            @Query("facets") String facets,
                            @Query("sort_by") String sortBy,
                            @Query("sort_direction") String sortDirection);
    /**
     * Overload of searchContentDetailsForProvider with x-app-options. This v5 form takes neither
     * include_suspended nor timezone; those exist only on the v5.1 and v5.2 search calls.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search/details.json")
    Observable<Object> searchContentDetailsForProvider(
                            @Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guideProvider,
                            @Query("q") String queryString,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("timeslice") String timeSlice,
                            @Query("start_time") String startTime,
                            @Query("ref_types") String refType,
                            @Query("facets") String facets,
                            @Query("sort_by") String sortBy,
                            @Query("sort_direction") String sortDirection);

    /**
     * Provides search results (EPG and VOD results) which matches the search query string provided.
     *
     * @param queryString - Querystring to find programs matching with query string from
     *                    title and description
     * @param offset  - Start index of the page
     * @param length  - Number of entries in a page/ number of
     *                  records to be returned in the response
     * @param timeslice (optional) -  Duration of schedules - It will
     *                  in the range of 0 - 24h
     * @param startTime (optional)-  Start date/time, if not given current date time will be used
     * @param refType (optional) - Comma separated values of reference type
     *                like 'channel', 'VOD', 'EPG', by default all enabled will be used
     * @param includeSuspended
     *                - If 'true' - It will give the suspended channel records as well
     *                - if 'false' - It will skip the suspended channel records
     *                - If not given default value 'false'will be used
     * @param timezone - Query parameter for timezone
     * @param facets   - (Optional ) comma separated value of content categories i.e. type of VOD
     * @param sortBy   - Can be http_image_suitecast_landscape_s etc
     * @param sortDirection - can be asc/desc
     *
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/details.json")
    Observable<Object> searchContentDetails(@Query("q") String queryString,
                                              @Query("offset") String offset,
                                              @Query("length") String length,
                                              @Query("timeslice") String timeslice,
                                              @Query("start_time") String startTime,
                                              @Query("ref_types") String refType,
                                              @Query("include_suspended") String includeSuspended,
                                              @Query("timezone") String timezone,
                                              @Query("facets") String facets,
                                              @Query("sort_by") String sortBy,
                                              @Query("sort_direction") String sortDirection);
    /**
     * Overload of searchContentDetails with x-app-options. Query order is q, offset, length,
     * timeslice, start_time, ref_types, include_suspended, timezone, facets, sort_by,
     * sort_direction. includeSuspended is a String, so the caller passes "true" or "false"; null
     * omits it, and the note above gives false as the default.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/details.json")
    Observable<Object> searchContentDetails(@Header("x-app-options") String optionsHeader,
                                              @Query("q") String queryString,
                                              @Query("offset") String offset,
                                              @Query("length") String length,
                                              @Query("timeslice") String timeslice,
                                              @Query("start_time") String startTime,
                                              @Query("ref_types") String refType,
                                              @Query("include_suspended") String includeSuspended,
                                              @Query("timezone") String timezone,
                                              @Query("facets") String facets,
                                              @Query("sort_by") String sortBy,
                                              @Query("sort_direction") String sortDirection);

    /**
     * Provides search results which match the search query string provided.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search.json")
    Observable<Object> searchContent(@Query("q") String queryString,
                                       @Query("offset") String offset,
                                       @Query("length") String length,
                                       @Query("timeslice") String timeslice,
                                       @Query("start_time") String startTime,
                                       @Query("ref_types") String refType,
                                       @Query("include_suspended") String includeSuspended,
                                       @Query("timezone") String timezone,
                                       @Query("facets") String facets,
                                       @Query("sort_by") String sortBy,
                                       @Query("sort_direction") String sortDirection);

    /**
     * Overload of searchContent with x-app-options. Its argument list matches searchContentDetails
     * exactly; only the path differs (search.json against search/details.json).
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search.json")
    Observable<Object> searchContent(@Header("x-app-options") String optionsHeader,
                                       @Query("q") String queryString,
                                       @Query("offset") String offset,
                                       @Query("length") String length,
                                       @Query("timeslice") String timeslice,
                                       @Query("start_time") String startTime,
                                       @Query("ref_types") String refType,
                                       @Query("include_suspended") String includeSuspended,
                                       @Query("timezone") String timezone,
                                       @Query("facets") String facets,
                                       @Query("sort_by") String sortBy,
                                       @Query("sort_direction") String sortDirection);

    /**
     * v5.1 search over shared references. Its arguments match searchContent one for one, so a call
     * can move between the two without reordering; only the path differs.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchContentShared(@Query("q") String queryString,
                                            @Query("offset") String offset,
                                            @Query("length") String length,
                                            @Query("timeslice") String timeslice,
                                            @Query("start_time") String startTime,
                                            @Query("ref_types") String refType,
                                            @Query("include_suspended") String includeSuspended,
                                            @Query("timezone") String timezone,
                                            @Query("facets") String facets,
                                            @Query("sort_by") String sortBy,
                                            @Query("sort_direction") String sortDirection);

    /**
     * Overload of searchContentShared with x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchContentShared(@Header("x-app-options") String optionsHeader,
                                              @Query("q") String queryString,
                                              @Query("offset") String offset,
                                              @Query("length") String length,
                                              @Query("timeslice") String timeslice,
                                              @Query("start_time") String startTime,
                                              @Query("ref_types") String refType,
                                              @Query("include_suspended") String includeSuspended,
                                              @Query("timezone") String timezone,
                                              @Query("facets") String facets,
                                              @Query("sort_by") String sortBy,
                                              @Query("sort_direction") String sortDirection);

    /**
     * Details form of the shared search, with the same argument order as searchContentShared and a
     * path ending in shared/details.json.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchContentSharedDetails(@Query("q") String queryString,
                                                    @Query("offset") String offset,
                                                    @Query("length") String length,
                                                    @Query("timeslice") String timeslice,
                                                    @Query("start_time") String startTime,
                                                    @Query("ref_types") String refType,
                                                    @Query("include_suspended")
                                                                String includeSuspended,
                                                    @Query("timezone") String timezone,
                                                    @Query("facets") String facets,
                                                    @Query("sort_by") String sortBy,
                                                    @Query("sort_direction") String sortDirection);

    /**
     * Overload of searchContentSharedDetails with x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchContentSharedDetails(@Header("x-app-options") String optionsHeader,
                                                    @Query("q") String queryString,
                                                    @Query("offset") String offset,
                                                    @Query("length") String length,
                                                    @Query("timeslice") String timeslice,
                                                    @Query("start_time") String startTime,
                                                    @Query("ref_types") String refType,
                                                    @Query("include_suspended")
                                                                String includeSuspended,
                                                    @Query("timezone") String timezone,
                                                    @Query("facets") String facets,
                                                    @Query("sort_by") String sortBy,
                                                    @Query("sort_direction") String sortDirection);

    /**
     * Provides search results for the given provider.
     *
     * @param guide_provider
     * @param queryString - Querystring to find programs matching with query string from
     *                      title and description
     * @param offset  - Start index of the page
     * @param length  - Number of entries in a page/ number of records to be returned in the response
     * @param timeslice (optional) -  Duration of schedules - It will in the range of 0 - 24h
     * @param startTime (optional)-  Start date/time, if not given current date time will be used
     * @param refType (optional) - Comma separated values of reference type
     *                      like 'channel', 'VOD', 'EPG', by default all enabled will be used
     * @param facets (optional)
     * @param sortBy (optional)
     * @param sortDirection (optional)
     *
     * @return
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search.json")
    Observable<Object> searchContentForProvider(
                            @Path("guide_provider") String guide_provider,
                            @Query("q") String queryString,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("timeslice") String timeslice,
                            @Query("start_time") String startTime,
                            @Query("ref_types") String refType,
                            @Query("facets") String facets,
                            @Query("sort_by") String sortBy,
                            @Query("sort_direction") String sortDirection);

    /**
     * Overload of searchContentForProvider with x-app-options. Like the other v5 provider
     * searches, it has no include_suspended or timezone parameter.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5/search/{carrierproductversion}/{guide_provider}/search.json")
    Observable<Object> searchContentForProvider(@Header("x-app-options") String optionsHeader,
                            @Path("guide_provider") String guide_provider,
                            @Query("q") String queryString,
                            @Query("offset") String offset,
                            @Query("length") String length,
                            @Query("timeslice") String timeslice,
                            @Query("start_time") String startTime,
                            @Query("ref_types") String refType,
                            @Query("facets") String facets,
                            @Query("sort_by") String sortBy,
                            @Query("sort_direction") String sortDirection);

    /**
     * Shared-reference details on v5.1. Here regions comes before the ids, the reverse of most
     * calls above, which put regions last. The id argument goes out as shared_ref_ids.
     * includeAssets is boxed, so null leaves include_assets out.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetails(@Query("regions") String regions,
                                                 @Query("shared_ref_ids") String id,
                                                 @Query("include_assets") Boolean includeAssets);

    /**
     * Overload of getSharedRefDetails with x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetails(@Header("x-app-options") String optionsHeader,
                                                 @Query("regions") String regions,
                                                 @Query("shared_ref_ids") String id,
                                                 @Query("include_assets") Boolean includeAssets);

    /**
     * v5.2 form of getSharedRefDetails, adding include_ovd and metadata_root_ids after the v5.1
     * arguments. Both are dropped when null, so nulls there send the same query keys as the v5.1
     * form, on the v5.2 path.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetailsV52(@Query("regions") String regions,
                                                 @Query("shared_ref_ids") String id,
                                                 @Query("include_assets") Boolean includeAssets,
                                                 @Query("include_ovd") Boolean includeOvd,
                                                 @Query("metadata_root_ids") String rootIds);

    /**
     * Overload of getSharedRefDetailsV52 with x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/lineup/{carrierproductversion}/shared_ref/details.json")
    Observable<Object> getSharedRefDetailsV52(@Header("x-app-options") String optionsHeader,
                                                 @Query("regions") String regions,
                                                 @Query("shared_ref_ids") String id,
                                                 @Query("include_assets") Boolean includeAssets,
                                                 @Query("include_ovd") Boolean includeOvd,
                                                 @Query("metadata_root_ids") String rootIds);

    /**
     * v5.2 shared search. Its argument order differs from the v5.1 searches: ref_types comes
     * first, and timezone precedes include_suspended. Moving a call here from searchContentShared
     * therefore needs the arguments rearranged, not just renamed. includeOvd is a String here,
     * while the v5.2 details calls take a Boolean.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchSharedContent(@Query("ref_types") String reference_types,
                                            @Query("q") String queryString,
                                            @Query("offset") String offset,
                                            @Query("length") String length,
                                            @Query("timeslice") String timeslice,
                                            @Query("start_time") String startTime,
                                            @Query("timezone") String timeZone,
                                            @Query("include_suspended") String includeSuspended,
                                            @Query("facets")String facets,
                                            @Query("sort_by")String sortBy,
                                            @Query("sort_direction")String sort_direction,
                                            @Query("include_ovd")String includeOvd);

    /**
     * Overload of searchSharedContent with x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared.json")
    Observable<Object> searchSharedContent(@Header("x-app-options") String optionsHeader,
                                            @Query("ref_types") String reference_types,
                                            @Query("q") String queryString,
                                            @Query("offset") String offset,
                                            @Query("length") String length,
                                            @Query("timeslice") String timeslice,
                                            @Query("start_time") String startTime,
                                            @Query("timezone") String timeZone,
                                            @Query("include_suspended") String includeSuspended,
                                            @Query("facets")String facets,
                                            @Query("sort_by")String sortBy,
                                            @Query("sort_direction")String sort_direction,
                                            @Query("include_ovd")String includeOvd);

    /**
     * Details form of searchSharedContent, with the same argument order and a path ending in
     * shared/details.json.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchSharedContentDetails(@Query("ref_types") String reference_types,
                                                    @Query("q") String queryString,
                                                    @Query("offset") String offset,
                                                    @Query("length") String length,
                                                    @Query("timeslice") String timeslice,
                                                    @Query("start_time") String startTime,
                                                    @Query("timezone") String timeZone,
                                                    @Query("include_suspended") String includeSuspended,
                                                    @Query("facets")String facets,
                                                    @Query("sort_by")String sortBy,
                                                    @Query("sort_direction")String sort_direction,
                                                    @Query("include_ovd") String includeOvd);

    /**
     * Overload of searchSharedContentDetails with x-app-options.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/search/{carrierproductversion}/search/shared/details.json")
    Observable<Object> searchSharedContentDetails(
                                                    @Header("x-app-options") String optionsHeader,
                                                    @Query("ref_types") String reference_types,
                                                    @Query("q") String queryString,
                                                    @Query("offset") String offset,
                                                    @Query("length") String length,
                                                    @Query("timeslice") String timeslice,
                                                    @Query("start_time") String startTime,
                                                    @Query("timezone") String timeZone,
                                                    @Query("include_suspended") String includeSuspended,
                                                    @Query("facets")String facets,
                                                    @Query("sort_by")String sortBy,
                                                    @Query("sort_direction")String sort_direction,
                                                    @Query("include_ovd") String includeOvd);

     /**
      * Provides series details from OVD Service
      * @param series_ids - comma seperated series ids
      * @param includeChildren - include the children data
      * @param include_ovd - include OVD info in the response
      * @param metadataIds - comma seperated metadatas to fetch from OVD
      * @return
      */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
    Observable<Object> searchSeriesDetails(@Query("series_ids") String series_ids,
                                            @Query("include_children") Boolean includeChildren,
                                            @Query("include_ovd") Boolean include_ovd,
                                            @Query("metadata_root_ids") String metadataIds);

    /**
     * Overload of searchSeriesDetails with x-app-options. Both flags are boxed Booleans, so null
     * omits include_children or include_ovd rather than sending false.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.2/lineup/{carrierproductversion}/series/details.json")
    Observable<Object> searchSeriesDetails(@Header("x-app-options") String optionsHeader,
                                            @Query("series_ids") String series_ids,
                                            @Query("include_children") Boolean includeChildren,
                                            @Query("include_ovd") Boolean include_ovd,
                                            @Query("metadata_root_ids") String metadataIds);
}
