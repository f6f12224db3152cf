package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ContentRecommendationEndPointV51Api {

    /**
     * API to get recommendation for a given context.
     * If recommendation_type is set to tvshow, then recommendations per episode
     * of the show is returned. If a seriesID is given and recommendation_type
     * is set to tvshow_last_airing, then recommendation for the next airing
     * of the show starting from the current date is returned.
     * If 'availability' is not specified or is set to 'LIVE_EVENT', or
     * 'RECORD_ONLY', it is assumed that recommended items are related to live
     * TV events. If availability is set to VOD, 'DVR_RECORDING',
     * 'INSTANT_RECORDING' or 'INSTANT_REPLAY', it is
     * assumed that the recommended items are related to video-on-demand content
     * and metadata for the series or movies will be returned.
     *
     * @param xAppOptions               The x-app-options standard header.
     * @param sid                       The activation id from activation service.
     * @param bearer                    The jwt bearer token from authentication service.
     * @param profileId                 The profile id (Viewer's identifier).
     * @param contentId                 The content identifier, provided as series_id or live_id or asset_id or vod_id.
     * @param recommendationType        The type of recommendation desired. Supported values: tvshow, tvshow_last
     *                                  _airing, replay, movie, channel, party, event, clip, sport, live,
     *                                  recommended.
     *                                  By default, recommendations are provided at series level. Use tvshow if
     *                                  recommendation per season is needed.
     * @param length                    Length is the number of items requested. The number of items may not meet the
     *                                  length requirement OR it may exceed the length request based on the
     *                                  recommendations shelf dimensions.
     * @param availability              The media availability type. Supported types: LIVE_EVENT, VOD, RECORD_ONLY,
     *                                  DVR_RECORDING, INSTANT_RECORDING, INSTANT_REPLAY
     * @param region                    This is a geographical region.
     *                                  Requests originate from a region that must be specified as an argument in the
     *                                  request with value as ZZZZ.
     *                                  e.g "region=USLYP"
     * @param device                    This could be either the factory name or the model number of the
     *                                  handset.
     *                                  e.g. "device=Samsung S5" or "device=SM-G900T".
     *                                  When no value is provided, we will make a best effort to determine what it
     *                                  is.
     * @param network                   This attribute defines what is the network connection type.
     *                                  e.g. "network=4g"
     * @param providerCategories        The category of the content.
     *                                  Supported types: kids.
     *                                  In case where categories are specified, the content recommendation APIs
     *                                  return only those items that are
     *                                  provided under the specified category.
     *                                  If the parameter provider_categories is absent, the metadata items returned
     *                                  are the most closely related
     *                                  including items from other categories listed.
     * @param isOutOfHomeEnabled        This attribute defines if the client located place is out of home.
     *                                  This parameter if omitted then by default out of home features in the shelves
     *                                  are disabled. If in case the place is out of home then set it to true.
     * @param genre                     Genre IDs whose content is having priority for returning in the response.
     *                                  e.g. 146,110
     * @param excludeGenre              Genre IDs to be excluded from the result.
     *                                  e.g. 124,130,992
     * @param offerId                   This parameter provides the ability to filter a list of references such that the references returned have a relationship with the specified offer availability.
     *                                  e.g. 100346,100414
     * @param rating                    The application rating data whose content will get priority. The ratings for a particular boolean attribute are succeeded by a colon and then numeric value. In the following example request, we are looking for content that is appropriate for Over18 audience.
     *                                  e.g. Over18:100551, Over14:100550, Over10:10551
     * @param excludeRating             The application rating data whose content will get removed.
     *                                  e.g. Over18:100551, Over14:100550
     * @return Observable contains the JSON response.
     */
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/content/{content_id}/recommendation.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getContentRecommendation(
            @Header("x-app-options") String xAppOptions,
            @Path("profile_id") String profileId,
            @Header("Authorization") String bearer,
            @Header("x-symerex-sid") String sid,
            @Path("content_id") String contentId,
            @Query("recommendation_type") String recommendationType,
            @Query("length") String length,
            @Query("genre") String genre,
            @Query("exclude_genre") String excludeGenre,
            @Query("offer_id") String offerId,
            @Query("region") String region,
            @Query("parental_rating") String rating,
            @Query("exclude_parental_rating") String excludeRating,
            @Query("device") String device,
            @Query("network") String network,
            @Query("availability") String availability,
            @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
            @Query("provider_categories") String providerCategories);

    /**
     * API to get recommendation for a given context.
     * If recommendation_type is set to tvshow, then recommendations per episode
     * of the show is returned. If a seriesID is given and recommendation_type
     * is set to tvshow_last_airing, then recommendation for the next airing
     * of the show starting from the current date is returned.
     * If 'availability' is not specified or is set to 'LIVE_EVENT', or
     * 'RECORD_ONLY', it is assumed that recommended items are related to live
     * TV events. If availability is set to VOD, 'DVR_RECORDING',
     * 'INSTANT_RECORDING' or 'INSTANT_REPLAY', it is
     * assumed that the recommended items are related to video-on-demand content
     * and metadata for the series or movies will be returned.
     *
     * @param profileId                 The profile id (Viewer's identifier).
     * @param bearer                    The jwt bearer token from authentication service.
     * @param sid                       The activation id from activation service.
     * @param contentId                 The content identifier, provided as series_id or live_id or asset_id or vod_id.
     * @param recommendationType        The type of recommendation desired. Supported values: tvshow, tvshow_last
     *                                  _airing, replay, movie, channel, party, event, clip, sport, live,
     *                                  recommended.
     *                                  By default, recommendations are provided at series level. Use tvshow if
     *                                  recommendation per season is needed.
     * @param length                    Length is the number of items requested. The number of items may not meet the
     *                                  length requirement OR it may exceed the length request based on the
     *                                  recommendations shelf dimensions.
     * @param availability              The media availability type. Supported types: LIVE_EVENT, VOD, RECORD_ONLY,
     *                                  DVR_RECORDING, INSTANT_RECORDING, INSTANT_REPLAY
     * @param region                    This is a geographical region.
     *                                  Requests originate from a region that must be specified as an argument in the
     *                                  request with value as ZZZZ.
     *                                  e.g "region=USLYP"
     * @param device                    This could be either the factory name or the model number of the
     *                                  handset.
     *                                  e.g. "device=Samsung S5" or "device=SM-G900T".
     *                                  When no value is provided, we will make a best effort to determine what it
     *                                  is.
     * @param network                   This attribute defines what is the network connection type.
     *                                  e.g. "network=4g"
     * @param providerCategories        The category of the content.
     *                                  Supported types: kids.
     *                                  In case where categories are specified, the content recommendation APIs
     *                                  return only those items that are
     *                                  provided under the specified category.
     *                                  If the parameter provider_categories is absent, the metadata items returned
     *                                  are the most closely related
     *                                  including items from other categories listed.
     * @param isOutOfHomeEnabled        This attribute defines if the client located place is out of home.
     *                                  This parameter if omitted then by default out of home features in the shelves
     *                                  are disabled. If in case the place is out of home then set it to true.
     * @param genre                     Genre IDs whose content is having priority for returning in the response.
     *                                  e.g. 146,110
     * @param excludeGenre              Genre IDs to be excluded from the result.
     *                                  e.g. 124,130,992
     * @param offerId                   This parameter provides the ability to filter a list of references such that the references returned have a relationship with the specified offer availability.
     *                                  e.g. 100346,100414
     * @param rating                    The application rating data whose content will get priority. The ratings for a particular boolean attribute are succeeded by a colon and then numeric value. In the following example request, we are looking for content that is appropriate for Over18 audience.
     *                                  e.g. Over18:100551, Over14:100550, Over10:10551
     * @param excludeRating             The application rating data whose content will get removed.
     *                                  e.g. Over18:100551, Over14:100550
     * @return Observable contains the JSON response.
     */
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/content/{content_id}/recommendation.json")
    @Headers("Content-Type:application/json")
    Observable<Object> getContentRecommendation(
            @Path("profile_id") String profileId,
            @Header("Authorization") String bearer,
            @Header("x-symerex-sid") String sid,
            @Path("content_id") String contentId,
            @Query("recommendation_type") String recommendationType,
            @Query("length") String length,
            @Query("genre") String genre,
            @Query("exclude_genre") String excludeGenre,
            @Query("offer_id") String offerId,
            @Query("region") String region,
            @Query("parental_rating") String rating,
            @Query("exclude_parental_rating") String excludeRating,
            @Query("device") String device,
            @Query("network") String network,
            @Query("availability") String availability,
            @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
            @Query("provider_categories") String providerCategories);

}
