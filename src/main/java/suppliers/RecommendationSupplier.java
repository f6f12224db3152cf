package suppliers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ProfileRecommendationsDataSource;
import com.symerex.client.connect.core.datasources.RecommendationRequest;

import io.reactivex.rxjava3.functions.Supplier;

import content.ContentSupplier;

/**
 * The deferred requests of the profile recommendations row (ProfileRecommendationsDataSource, its
 * only user): kind 2 asks the guide for the active profile's recommendations page (the request's
 * params, its profile id else the active profile's); kind 3 loads the row's next page as
 * ContentSupplier kind 3 does (the enhanced recommendations, else the legacy search).
 */
@SuppressWarnings("rawtypes")
public final class RecommendationSupplier implements Supplier {

    public final int kind;
    public final ProfileRecommendationsDataSource source;
    public final RecommendationRequest request;

    public RecommendationSupplier(int kind, ProfileRecommendationsDataSource source, RecommendationRequest request) {
        this.kind = kind;
        this.source = source;
        this.request = request;
    }

    @Override
    public Object get() {
        if (kind == 2) {
            String profileId = request.getProfileId() != null
                    ? request.getProfileId()
                    : AppManager.dependencies.getProfileManager().getActiveProfileId();
            return AppManager.dependencies.getGuideApi().getProfileRecommendations(
                    profileId, source.authController.getBearerToken(), request.params);
        }
        return new ContentSupplier(3, source, request).get();
    }
}
