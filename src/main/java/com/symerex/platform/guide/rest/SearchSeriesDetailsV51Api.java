/*
 * Retrofit interface for the v5.1 series lookup, which sends only series_ids, optionally with an
 * x-app-options header. Unlike the v5.2 lookup, its path has no braced segment.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchSeriesDetailsV51Api {
    @GET("guide/v5.1/lineup/series.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSeriesDetails(@Query("series_ids") String seriesIds);

    @GET("guide/v5.1/lineup/series.json")
    @Headers({
            "Content-Type:application/json"
    })
    Observable<Object> getSeriesDetails(@Header("x-app-options") String appOptions, @Query("series_ids") String seriesIds);
}
