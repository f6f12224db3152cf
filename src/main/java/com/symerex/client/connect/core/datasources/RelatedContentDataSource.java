/*
 * Loads content related to a title in one of two ways, picked on each load by
 * ClientUtils.isEnhancedRecommendationsSupported(). When it is supported, the request gets an
 * out-of-home flag if needed and goes through the inherited fetchRecommendations. Otherwise the
 * request becomes a SearchRequest for the on-demand API's related-content call, mapped by
 * RelatedContentMapper and then ResultMapper. The same check decides isRefreshable, and
 * requestRecommendations builds the guide API call on the enhanced side.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;

import app.di2.AppComponent;
import mappers.RelatedContentMapper;
import population.PopulationProvider;
import results.ResultMapper;

public final class RelatedContentDataSource extends RecommendationDataSource {

    public final AuthController authController;

    public RelatedContentDataSource(AuthController authController) {
        super(Type.RELATED_CONTENT);
        this.authController = authController;
        // Readiness is sampled here and again on every isReady call, so a sign-in after
        // construction is picked up.
        this.ready = authController != null && authController.isAuthenticated();
    }

    @Override
    public final Object buildRequest() {
        return new RecommendationRequest();
    }

    @Override
    public final boolean isRefreshable() {
        return ClientUtils.isEnhancedRecommendationsSupported();
    }

    @Override
    public final int getPageSize() {
        // Page size follows the page length set on the source directly (setPageSize), uncapped.
        return getPageLength();
    }

    @Override
    public final Observable<RecommendationsResponse> requestRecommendations(RecommendationRequest request) {
        GuideAPI api = ((AppComponent) AppManager.dependencyProvider.component).getGuideApi();
        // A content type of "series" in any case queries by series, and everything else queries by
        // shared_ref. The argument joins that with the request type: contentType "Series" and
        // requestType "X" give "series|X".
        String refType = "series";
        if (!"series".equalsIgnoreCase(request.contentType)) {
            refType = "shared_ref";
        }
        // This writes into the request's own params map, so the population entry added below stays
        // on that request for any later call.
        HashMap params = request.params;
        String population = PopulationProvider.instance.getPopulation();
        if (StringUtils.isNotEmpty(population)) {
            // pcd_population is sent only when PopulationProvider reports a non-empty population.
            params.put("pcd_population", population);
        }
        return api.getRelatedContent(AppManager.dependencies.getSettings().getActiveProfileId(),
                refType + "|" + request.requestType,
                authController.getSessionKey(),
                params);
    }

    @Override
    public final Observable<ContentData> load(RecommendationRequest recommendationRequest) {
        Observable<ContentData> list;
        if (ClientUtils.isEnhancedRecommendationsSupported()) {

            if (ClientUtils.isUserOutOfHome()) {
              // The key is added only when the user is out of home, so in-home requests carry no
              // is_out_of_home_enabled entry.
              recommendationRequest.put("is_out_of_home_enabled", Boolean.toString(ClientUtils.isUserOutOfHome()), false);
            }

            list = loadRecommendations(recommendationRequest);
        } else {
            SearchRequest request = createSearchRequest(recommendationRequest);
            // createSearchRequest returns null when sourceFilter or sortOrder is missing; such a
            // load completes empty instead of failing.
            if (request == null) {
                list = Observable.empty();
            } else {
                list = loadRelatedContent(request)
                    .flatMap(new ResultMapper(this, 4));
            }
        }
        return list;
    }

    private Observable loadRelatedContent(SearchRequest request) {
        OnDemandApi onDemandApi = AppManager.dependencyProvider.getOnDemandApi();
        HashMap params = request.params;
        // Both ref_id and ref_types must be non-empty; otherwise the stream fails with
        // IllegalArgumentException and the API is never called.
        if (StringUtils.isEmpty((String) params.get("ref_id"))
                || StringUtils.isEmpty((String) params.get("ref_types"))) {
            return Observable.error(new IllegalArgumentException("Request parameters are invalid"));
        }
        // length is optional, but when present it must parse as an integer, or parseInt throws
        // NumberFormatException while the call is being built.
        String length = request.getParam("length");
        return onDemandApi.guideApi.getRelatedContent(
                (String) params.get("ref_types"),
                (String) params.get("ref_id"),
                (String) params.get("recommendation_type"),
                (String) params.get("facets"),
                length != null ? Integer.parseInt(length) : null,
                (String) params.get("regions"))
            .flatMap(new RelatedContentMapper(6, onDemandApi, request));
    }

    private SearchRequest createSearchRequest(RecommendationRequest request) {
        SearchRequest searchRequest = null;
        // sourceFilter becomes the ref_id and sortOrder the ref_types value, so both must be set
        // before any search is built.
        if (request.sourceFilter != null && request.sortOrder != null) {
            searchRequest = new SearchRequest();
            searchRequest.put("ref_id", request.sourceFilter, false);
            searchRequest.add("ref_types", request.sortOrder);
            searchRequest.put("recommendation_type", (String) request.params.get("recommendation_type"), false);
            searchRequest.normalize();
        }

        return searchRequest;
    }

    /** Whether the related rows can load: a user is signed in (RelatedToRecentsDataSource asks it so). */
    public boolean ready;

    @Override
    public final boolean isReady() {
        ready = authController != null && authController.isAuthenticated();
        return ready;
    }

    /** The enhanced related recommendations' page (RecommendationDataSource.fetchRecommendations). */
    private Observable<ContentData> loadRecommendations(RecommendationRequest request) {
        return fetchRecommendations(request);
    }
}
