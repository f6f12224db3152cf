/*
 * Builds Retrofit requests for the guide's program listing (programs.json) and for one program's
 * details (program/{program_id}.json). Each result is an RxJava Observable of Object, so the
 * caller must know the response's shape. Each endpoint has two forms, and they differ only in a
 * leading x-app-options header argument. Passing that argument lets a caller attach options to one
 * request without changing the others.
 */
package com.symerex.platform.guide.rest;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ProgramEndpointApi {

  /**
   * Every filter is a plain String. A null argument drops that query key from the URL, so a caller
   * can send only channels and start-time and leave the rest out.
   */
  @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
  @Headers("Content-Type:application/json")
  Observable<Object> fetchProgramsGivenChannels(
      @Path("guide_provider") String guideProvider,
      @Query("channels") String channels,
      @Query("start-time") String startTime,
      @Query("timeslice") String timeslice,
      @Query("attribute-list") String attributeList,
      @Query("programs") String programs,
      @Query("offset") String offset,
      @Query("length") String length,
      @Query("regions") String regions
  );

  @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/programs.json")
  @Headers("Content-Type:application/json")
  Observable<Object> fetchProgramsGivenChannels(
      @Header("x-app-options") String appOptions,
      @Path("guide_provider") String guideProvider,
      @Query("channels") String channels,
      @Query("start-time") String startTime,
      @Query("timeslice") String timeslice,
      @Query("attribute-list") String attributeList,
      @Query("programs") String programs,
      @Query("offset") String offset,
      @Query("length") String length,
      @Query("regions") String regions
  );

  /**
   * programId is URL-encoded as one path segment, so a slash inside it goes out as %2F. A null
   * guideProvider or programId makes Retrofit throw instead of sending the request.
   */
  @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
  @Headers("Content-Type:application/json")
  Observable<Object> fetchProgramDetails(
      @Path("guide_provider") String guideProvider,
      @Path("program_id") String programId,
      @Query("regions") String regions
  );

  @GET("guide/v5/program/{carrierproductversion}/{guide_provider}/program/{program_id}.json")
  @Headers("Content-Type:application/json")
  Observable<Object> fetchProgramDetails(
      @Header("x-app-options") String appOptions,
      @Path("guide_provider") String guideProvider,
      @Path("program_id") String programId,
      @Query("regions") String regions
  );
}
