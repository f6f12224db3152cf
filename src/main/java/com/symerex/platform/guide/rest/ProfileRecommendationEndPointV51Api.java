/*
 * Retrofit declaration of the v5.1 per-profile recommendation request. The profile ID becomes a
 * segment of the URL path, and the caller supplies both an Authorization value and a session ID as
 * headers. The query filters match the popular-recommendations request, so both endpoints can be
 * called with the same filter values. Both overloads return an rx.Observable of the untyped
 * response body and differ only in the extra x-app-options header.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Arguments bind by position, and most are Strings, so a misordered call still compiles but sends
 * values under the wrong names.
 */
public interface ProfileRecommendationEndPointV51Api {
    /**
     * profileId fills {profile_id}, and Retrofit URL-encodes it by default, so characters such as
     * a slash are escaped rather than adding path levels. authorizationKey is sent exactly as
     * given in the Authorization header, so the caller must include any scheme prefix. sid goes in
     * x-symerex-sid. Query filters whose argument is null are left out of the URL, and
     * isOutOfHomeEnabled is sent as "true" or "false".
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/recommendation.json")
    Observable<Object> getProfileRecommendation(@Path("profile_id") String profileId,
                                                @Header("Authorization") String authorizationKey,
                                                @Header("x-symerex-sid") String sid,
                                                @Query("recommendation_type") String defaultRecommendationType,
                                                @Query("length") String length,
                                                @Query("start_index") String startIndex,
                                                @Query("genre") String genre,
                                                @Query("exclude_genre") String excludeGenre,
                                                @Query("offer_id") String offerId,
                                                @Query("region") String region,
                                                @Query("parental_rating") String parentalRating,
                                                @Query("exclude_parental_rating") String exclueParentalRating,
                                                @Query("device") String device,
                                                @Query("network") String network,
                                                @Query("availability") String availability,
                                                @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
                                                @Query("provider_categories") String providerCategories);

    /**
     * This overload sends the same request with optionsHeader added as x-app-options.
     * optionsHeader is first in the parameter list, followed by profileId and then the two
     * headers, in the same order as the overload above.
     */
    @Headers("Content-Type:application/json")
    @GET("guide/v5.1/recommendations/{carrierproductversion}/profile/{profile_id}/recommendation.json")
    Observable<Object> getProfileRecommendation(@Header("x-app-options") String optionsHeader,
                                                  @Path("profile_id") String profileId,
                                                  @Header("Authorization") String authorizationKey,
                                                  @Header("x-symerex-sid") String sid,
                                                  @Query("recommendation_type") String defaultRecommendationType,
                                                  @Query("length") String length,
                                                  @Query("start_index") String startIndex,
                                                  @Query("genre") String genre,
                                                  @Query("exclude_genre") String excludeGenre,
                                                  @Query("offer_id") String offerId,
                                                  @Query("region") String region,
                                                  @Query("parental_rating") String parentalRating,
                                                  @Query("exclude_parental_rating") String exclueParentalRating,
                                                  @Query("device") String device,
                                                  @Query("network") String network,
                                                  @Query("availability") String availability,
                                                  @Query("is_out_of_home_enabled") Boolean isOutOfHomeEnabled,
                                                  @Query("provider_categories") String providerCategories);
}
