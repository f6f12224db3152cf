package ondemandwiring;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.rest.GuideAPI;

import javax.inject.Provider;

/**
 * Builds the graph's OnDemandApi from the default and the guide connector's GuideAPI and the
 * AuthController. The module and the shrinker's factory kind (3, the on-demand API) that
 * AppComponent passes play no part in the building.
 */
public final class OnDemandFactory implements Provider<OnDemandApi> {
    private final Provider<GuideAPI> guideApiProvider;
    private final Provider<GuideAPI> alternateGuideApiProvider;
    private final Provider<AuthController> authControllerProvider;

    public OnDemandFactory(Object module, Provider<GuideAPI> guideApiProvider,
            Provider<GuideAPI> alternateGuideApiProvider, Provider<AuthController> authControllerProvider,
            int kind) {
        this.guideApiProvider = guideApiProvider;
        this.alternateGuideApiProvider = alternateGuideApiProvider;
        this.authControllerProvider = authControllerProvider;
    }

    @Override
    public OnDemandApi get() {
        return new OnDemandApi(guideApiProvider.get(), alternateGuideApiProvider.get(),
                authControllerProvider.get());
    }
}
