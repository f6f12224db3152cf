package app.di2;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.device.DeviceSession;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.location.DmaProvider;
import com.symerex.client.connect.core.location.LocationManager2;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.login.AppLoginConfigKt;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.core.util.clientconfig.MobiClientConfig;
import com.symerex.client.vending.VendingManager;
import com.symerex.platform.core.rest.DmaServiceApi;

import javax.inject.Provider;

import android.content.Context;
import analytics.AnalyticsTracker;
import app.epg.MultiRoleFactory;
import profile.UserProfile;
import services.ServiceRegistry;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

/**
 * The root of the app's graph: the bindings every feature reads (context, preferences, client config,
 * network, location check, profiles, auth, OTT apps, recordings). {@link AppComponent} builds its own
 * bindings over these. Each binding is made once, on its first get(); a binding is assigned above every
 * binding that takes it.
 */
public final class CoreComponent {
    public final Provider<Context> contextProvider;
    public final Provider<AppPreferences> appPreferencesProvider;
    public final Provider<ClientConfig> clientConfigProvider;
    public final Provider<NetworkManager> networkManagerProvider;
    public final Provider<LocationChecker> locationCheckerProvider;
    public final Provider<ProfileManager> profileManagerProvider;
    public final Provider<AuthController> authControllerProvider;
    public final Provider<OttAppProvider> ottAppProviderProvider;
    public final Provider<OTTDeeplinkHandler> ottDeeplinkHandlerProvider;
    public final Provider<RecordingManager> recordingManagerProvider;
    /** The store the REST connectors' settings are kept in: the app's preferences. */
    public final Provider<AppPreferences> cacheStoreProvider;
    public final Provider<EpgDmaManager> epgDmaManagerProvider;
    public final Provider<ClientUtils> coreUtilsProvider;
    public final Provider<AnalyticsTracker> analyticsTrackerProvider;
    /** Login, logout and profile switching over the auth controller, made once. */
    public final Provider<LoginController> loginControllerProvider;
    /** The account's DMA region (the channel lineup), built by DmaFactory. */
    public final Provider<UserProfile> channelLineupProvider;
    /** The app's service registry, the implementation the start-up sequence installs. */
    public final Provider<ServiceRegistry> serviceRegistryProvider;

    public CoreComponent(AppScope scope) {
        this.contextProvider = InstanceFactory.<Context>create(scope.getAppManager());
        this.appPreferencesProvider = DoubleCheck.provider((Provider) new UtilityFactory(scope, 2));
        // The backend's client config, fetched through the graph's default connector.
        this.clientConfigProvider = DoubleCheck.provider((Provider<ClientConfig>) () -> new MobiClientConfig(
                () -> AppManager.dependencies.getRestConnector().getCoreServices().getClientConfig()));
        this.networkManagerProvider = DoubleCheck.provider((Provider) new CoreServiceFactory(scope, 2));
        this.locationCheckerProvider = DoubleCheck.provider((Provider) new NetworkLocationFactory(scope, contextProvider, 1));
        // Any kind but 2 makes the profile manager over the client config and the preferences.
        this.profileManagerProvider = DoubleCheck.provider((Provider) new MultiRoleFactory(scope, clientConfigProvider,
                appPreferencesProvider, 1));
        this.authControllerProvider = DoubleCheck.provider((Provider<AuthController>) () -> AppLoginConfigKt.createAuthController(
                contextProvider.get(), profileManagerProvider.get(), () -> AppManager.getIdmPlugin()));
        this.ottAppProviderProvider = DoubleCheck.provider((Provider) new IpProfileFactory(scope, profileManagerProvider,
                clientConfigProvider, 1));
        this.ottDeeplinkHandlerProvider = DoubleCheck.provider((Provider<OTTDeeplinkHandler>) () -> new OTTDeeplinkHandler(ottAppProviderProvider.get()));
        this.recordingManagerProvider = InstanceFactory.create(RecordingManager.INSTANCE);
        this.cacheStoreProvider = appPreferencesProvider;
        // The guide's DMA (home or local line-up) state over the DMA service's answers.
        this.epgDmaManagerProvider = DoubleCheck.provider((Provider<EpgDmaManager>) () -> new EpgDmaManager(
                new LocationManager2(new DmaProvider(AppManager.dependencies.getRestConnector().getNewService(DmaServiceApi.class))),
                profileManagerProvider.get(), appPreferencesProvider.get()));
        this.coreUtilsProvider = InstanceFactory.create(ClientUtils.INSTANCE);
        this.analyticsTrackerProvider = InstanceFactory.create(new AnalyticsTracker());
        // The user is asked for credentials through the app (the current screen's sign-in); the
        // logout sequence reads the app's strings from the graph when it runs.
        this.loginControllerProvider = DoubleCheck.provider((Provider<LoginController>) () -> AppLoginConfigKt.createLoginController(
                authControllerProvider.get(), profileManagerProvider.get(), VendingManager.getInstance(), DeviceSession.INSTANCE,
                AppManager.dependencies.getLocalizedStrings(), () -> AppManager.instance.getAuthenticationInfo()));
        this.channelLineupProvider = DoubleCheck.provider((Provider) new DmaFactory(scope, contextProvider,
                () -> AppManager.dependencies.getDeviceIds(), locationCheckerProvider, clientConfigProvider,
                profileManagerProvider, loginControllerProvider));
        this.serviceRegistryProvider = () -> ServiceRegistry.getImplementation();
    }
}
