package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.data.RecommendationsResponse;

import io.reactivex.rxjava3.core.Observable;

import content.ContentSupplier;
import suppliers.RecommendationSupplier;
import transformers.RecommendationMapper;

public final class ProfileRecommendationsDataSource extends RecommendationDataSource {

    public final AuthController authController;

    public ProfileRecommendationsDataSource(AuthController authController) {
        super(Type.PROFILE_RECOMMENDATION);
        this.authController = authController;
    }

    @Override
    public final Observable<RecommendationsResponse> requestRecommendations(RecommendationRequest request) {
        // Deferred so the supplier runs on each subscription, not when this method is called.
        return Observable.defer(new RecommendationSupplier(2, this, request));
    }

    @Override
    public final Observable<ContentData> load(RecommendationRequest recommendationRequest) {
        // Deferred as well, so every subscribe, including a refresh, makes a new request.
        return Observable.defer(new RecommendationSupplier(3, this, recommendationRequest))
            .map(new RecommendationMapper(5));
    }

    @Override
    public final boolean isRefreshable() {
        return true;
    }

    /** The enhanced recommendations' page for the request (RecommendationDataSource.fetchRecommendations over the profile endpoint). */
    public final Observable<ContentData> loadEnhancedRecommendations(RecommendationRequest request) {
        return fetchRecommendations(request);
    }
}
