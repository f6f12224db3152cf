package app.di2;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.dependency.AlternateConnectorFactory;
import com.symerex.client.connect.core.dependency.DefaultConnectorFactory;
import com.symerex.client.connect.core.dependency.ExtraConnectorFactory;
import com.symerex.client.connect.core.dependency.GuideConnectorFactory;
import com.symerex.client.connect.core.dependency.SecondaryConnectorFactory;
import com.symerex.client.connect.core.device.DeviceManager;
import com.symerex.client.connect.core.device.DeviceManagerHelper;
import com.symerex.client.connect.core.epg.EpgChannelManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.login.IPChecker;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.blackout.BlackoutHandler;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.pcd.PCDUtilsHolder;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.room.EPGRoomDatabase;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.DeviceIds;
import com.symerex.client.connect.core.util.DeviceProfile;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.rest.MobiRestURL;
import config.ConfigHolder;

import javax.inject.Provider;

import android.content.Context;
import app.carousel.CarouselTaskHolder;
import app.disk.LocalizedStrings;
import app.di.AppFactory;
import app.epg.TaskHandler;
import app.guide.AppUtils;
import app.search2.SearchRepository;

import analytics.AnalyticsTracker;
import api.ApiModule;
import dagger.internal.DoubleCheck;
import ondemandwiring.OnDemandFactory;
import profile.ProfileSettings;
import profile.UserProfile;
import profilewiring.ProfileBindingFactory;
import services.ServiceRegistry;
import restwiring.GuideApiFactory;

/**
 * Dagger-style component that builds every binding once in the constructor and exposes getters.
 * Bindings not created here are read from coreComponent.
 */
public final class AppComponent implements DependencyProvider {
    public final CoreComponent coreComponent;
    public final Provider<MobiRestSettings> restSettingsProvider;
    public final Provider<MobiRestSettings> alternateRestSettingsProvider;
    public final Provider<okhttp3.Cache> okHttpProvider;
    public final Provider<MobiRestConnector> defaultConnectorProvider;
    public final Provider<MobiRestConnector> secondaryConnectorProvider;
    public final Provider<MobiRestConnector> guideConnectorProvider;
    public final Provider<MobiRestConnector> alternateConnectorProvider;
    public final Provider<MobiRestConnector> moduleConnectorProvider;
    public final Provider<MobiRestConnector> extraConnectorProvider;
    public final Provider<MobiRestURL> restUrlProvider;
    public final Provider<MobiRestURL> alternateRestUrlProvider;
    public final Provider<GuideAPI> guideApiProvider;
    public final Provider<GuideAPI> alternateGuideApiProvider;
    public final Provider<OnDemandApi> onDemandProvider;
    public final Provider<SearchRepository> programGuideProvider;
    public final Provider<ProfileSettings> profileSettingsProvider;
    public final Provider<EPGRoomDatabase> epgDatabaseProvider;
    public final Provider<EpgChannelManager> epgChannelManagerProvider;
    public final Provider<FavoritesManager> favoritesManagerProvider;
    public final Provider<MobiRestConnector> restClientProvider;
    public final Provider<DeviceIds> deviceIdsProvider;
    public final Provider<ConfigHolder> featureConfigProvider;
    public final Provider<PCDUtilsHolder> pcdManagerProvider;
    public final Provider<BlackoutHandler> blackoutManagerProvider;
    public final Provider<LocalizedStrings> localizedStringsProvider;
    public final Provider<DeviceProfile> deviceProfileProvider;

    /**
     * Builds the whole graph for the running app: the core component over the app's root module,
     * which also serves as the feature and network module.
     */
    public static AppComponent create(AppManager app) {
        AppScope scope = new AppScope(app);
        return new AppComponent(new CoreComponent(scope), scope, scope, new ApiModule());
    }

    /**
     * Order matters: each provider field is read when a later factory is built, so a binding must
     * be assigned above every factory that takes it. Moving a line above its dependency passes
     * null into that factory.
     */
    public AppComponent(CoreComponent coreComponent, AppScope featureModule, AppScope networkModule,
            ApiModule apiModule) {
        this.coreComponent = coreComponent;
        // DoubleCheck.provider memoizes: the first get() runs the factory and every later get()
        // returns that same instance. Each binding here is therefore a lazily created singleton
        // per AppComponent.
        this.restSettingsProvider = DoubleCheck.provider((Provider) new AppUtils(networkModule, 21));
        // The trailing integer selects what a shared factory class builds. ApiModule with 22
        // yields settings here, but with 21 below it yields a connector. AppUtils with
        // 21 yields settings, but with 22 a BlackoutHandler. Changing the number changes the
        // returned type.
        this.alternateRestSettingsProvider = DoubleCheck.provider(new ApiModule(networkModule, 22));
        this.okHttpProvider = DoubleCheck.provider(
                (Provider) new StorageFactory(networkModule, coreComponent.contextProvider, 1));
        // The default and secondary connectors use restSettingsProvider. The guide, alternate and
        // extra connectors use alternateRestSettingsProvider. All of them share one okHttp
        // instance and one auth controller.
        this.defaultConnectorProvider = DoubleCheck.provider(new DefaultConnectorFactory(networkModule,
                coreComponent.contextProvider, restSettingsProvider, coreComponent.cacheStoreProvider,
                okHttpProvider, coreComponent.authControllerProvider));
        this.secondaryConnectorProvider = DoubleCheck.provider(new SecondaryConnectorFactory(networkModule,
                coreComponent.contextProvider, restSettingsProvider, coreComponent.cacheStoreProvider,
                okHttpProvider, coreComponent.authControllerProvider));
        this.guideConnectorProvider = DoubleCheck.provider(new GuideConnectorFactory(networkModule,
                coreComponent.contextProvider, alternateRestSettingsProvider, coreComponent.cacheStoreProvider,
                okHttpProvider, coreComponent.authControllerProvider));
        this.alternateConnectorProvider = DoubleCheck.provider(new AlternateConnectorFactory(networkModule,
                coreComponent.contextProvider, alternateRestSettingsProvider, coreComponent.cacheStoreProvider,
                okHttpProvider, coreComponent.authControllerProvider));
        // This connector comes from ApiModule rather than a connector factory, and takes no
        // settings, client or auth provider.
        this.moduleConnectorProvider = DoubleCheck.provider(new ApiModule(networkModule, 21));
        this.extraConnectorProvider = DoubleCheck.provider(new ExtraConnectorFactory(networkModule,
                coreComponent.contextProvider, alternateRestSettingsProvider, coreComponent.cacheStoreProvider,
                okHttpProvider, coreComponent.authControllerProvider));
        // Each URL binding follows one settings binding: restUrlProvider uses the default settings
        // and alternateRestUrlProvider the alternate ones.
        this.restUrlProvider = DoubleCheck.provider(new TaskHandler(7, networkModule, restSettingsProvider));
        this.alternateRestUrlProvider = DoubleCheck.provider(
                (Provider) new AppFactory(6, networkModule, alternateRestSettingsProvider));
        // guideApiProvider wraps the default connector, while alternateGuideApiProvider wraps the
        // guide connector, which uses the alternate settings. The on-demand repository needs both.
        this.guideApiProvider = DoubleCheck.provider(new GuideApiFactory(6, apiModule, defaultConnectorProvider));
        this.alternateGuideApiProvider = DoubleCheck.provider(
                (Provider) new app.provider.TaskDispatcher(4, apiModule, guideConnectorProvider));
        this.onDemandProvider = DoubleCheck.provider(new OnDemandFactory(apiModule, guideApiProvider,
                alternateGuideApiProvider, coreComponent.authControllerProvider, 3));
        // The program guide receives the same GuideAPI instance that getGuideApi() returns.
        this.programGuideProvider = DoubleCheck.provider((Provider) new AppFactory(7, featureModule, guideApiProvider));
        this.profileSettingsProvider = DoubleCheck.provider(new ProfileBindingFactory(featureModule,
                coreComponent.contextProvider, coreComponent.profileManagerProvider, 4));
        this.epgDatabaseProvider = DoubleCheck.provider(
                (Provider) new app.dispatch3.TaskDispatcher(12, featureModule, coreComponent.contextProvider));
        // epgDatabaseProvider must be assigned before this line. The favorites manager below
        // depends on this channel manager in turn.
        this.epgChannelManagerProvider = DoubleCheck.provider(new EpgChannelManagerFactory(featureModule,
                coreComponent.contextProvider, guideApiProvider, coreComponent.loginControllerProvider,
                coreComponent.channelLineupProvider, coreComponent.epgDmaManagerProvider,
                coreComponent.profileManagerProvider, epgDatabaseProvider));
        this.favoritesManagerProvider = DoubleCheck.provider(new FavoritesManagerFactory(featureModule,
                coreComponent.contextProvider, coreComponent.profileManagerProvider, epgChannelManagerProvider,
                coreComponent.appPreferencesProvider));
        // Wraps the default connector, the same instance that getRestConnector() returns.
        this.restClientProvider = DoubleCheck.provider(
                new FeatureProviderFactory(featureModule, defaultConnectorProvider, 0));
        this.deviceIdsProvider = DoubleCheck.provider(
                new FeatureProviderFactory(featureModule, coreComponent.clientConfigProvider, 1));
        this.featureConfigProvider = DoubleCheck.provider(
                (Provider) new CarouselTaskHolder(7, featureModule, coreComponent.clientConfigProvider));
        this.pcdManagerProvider = DoubleCheck.provider(
                (Provider) new StorageFactory(featureModule, coreComponent.appPreferencesProvider, 2));
        this.blackoutManagerProvider = DoubleCheck.provider((Provider) new AppUtils(featureModule, 22));
        final Provider<Context> contextProvider = coreComponent.contextProvider;
        this.localizedStringsProvider = DoubleCheck.provider(() -> new LocalizedStrings(contextProvider.get()));
        this.deviceProfileProvider = DoubleCheck.provider(() -> new DeviceProfile(contextProvider.get()));
    }

    /**
     * Getters backed by this component's fields return one shared instance on every call. Those
     * delegating to coreComponent follow whatever scoping that component applies.
     */
    /**
     * AppManager.dependencies and dependencyProvider are this graph, so its component is itself.
     */
    @Override
    public final AppComponent getComponent() {
        return this;
    }

    /** This graph ({@link #getComponent()}), as the Java callers read it as a field. */
    public final AppComponent component = this;

    /** This graph again, as MediaErrorUtils reads it (AppManager.componentHolder.instance). */
    public final AppComponent instance = this;

    /** This graph again, as ProfileAvatarManager and ParentalControls read it (dependencyProvider.owner). */
    public final AppComponent owner = this;

    /** The profile settings (the profile manager), under the name the related-content source reads the active profile by. */
    public final com.symerex.client.connect.core.login.ProfileManager getSettings() {
        return getProfileManager();
    }

    @Override
    public final LocalizedStrings getLocalizedStrings() {
        return localizedStringsProvider.get();
    }

    @Override
    public final DeviceProfile deviceProfile() {
        return deviceProfileProvider.get();
    }

    @Override
    public final OnDemandApi getOnDemandApi() {
        return onDemandProvider.get();
    }

    public final MobiRestConnector getRestClient() {
        return restClientProvider.get();
    }

    /** The REST connector (getRestClient), in the call form app.personalization.PersonalizationModelProxy uses. */
    public final MobiRestConnector restClient() {
        return getRestClient();
    }

    @Override
    public final AuthController getAuthController() {
        return coreComponent.authControllerProvider.get();
    }

    public final ServiceRegistry getServiceRegistry() {
        return coreComponent.serviceRegistryProvider.get();
    }

    /** The same as getClientConfig, under the name the catch-up window reads it by (core.util.ContentRefUtils). */
    public final ClientConfig getAppConfig() {
        return getClientConfig();
    }

    @Override
    public final ClientConfig getClientConfig() {
        return coreComponent.clientConfigProvider.get();
    }


    public final ClientUtils getCoreUtils() {
        return coreComponent.coreUtilsProvider.get();
    }

    public final AnalyticsTracker getAnalyticsTracker() {
        return coreComponent.analyticsTrackerProvider.get();
    }

    public final EpgChannelManager getEpgChannelManager() {
        return epgChannelManagerProvider.get();
    }

    /**
     * The guide's channel and program repository, the same instance as getEpgChannelManager().
     */
    public final EpgChannelManager getEpgRepository() {
        return epgChannelManagerProvider.get();
    }

    @Override
    public final EpgDmaManager getEpgDmaManager() {
        return coreComponent.epgDmaManagerProvider.get();
    }

    /** The EPG DMA manager, under the name the out-of-home check reads it by. */
    public final EpgDmaManager getDmaHelper() {
        return getEpgDmaManager();
    }

    /** The EPG DMA manager, under the name the search data sources read the user's region code by. */
    public final EpgDmaManager getLocationInfo() {
        return getEpgDmaManager();
    }

    public final FavoritesManager getFavoritesManager() {
        return favoritesManagerProvider.get();
    }

    public final GuideAPI getGuideApi() {
        return guideApiProvider.get();
    }

    public final UserProfile getChannelLineup() {
        return coreComponent.channelLineupProvider.get();
    }

    /** The app's strings (getLocalizedStrings), under the name AlertDialogBase and FilteredLiveFragment read them by. */
    public final LocalizedStrings getDeviceName() {
        return getLocalizedStrings();
    }

    /** The account's DMA profile (getChannelLineup), under the name the episode list asks its region of. */
    public final UserProfile getRegionManager() {
        return getChannelLineup();
    }

    public final LocationChecker getLocationChecker() {
        return coreComponent.locationCheckerProvider.get();
    }

    @Override
    public final LoginController getLoginController() {
        return coreComponent.loginControllerProvider.get();
    }

    public final NetworkManager getNetworkManager() {
        return coreComponent.networkManagerProvider.get();
    }

    public final OTTDeeplinkHandler getOttDeeplinkHandler() {
        return coreComponent.ottDeeplinkHandlerProvider.get();
    }

    public final OttAppProvider getOttAppProvider() {
        return coreComponent.ottAppProviderProvider.get();
    }

    public final ProfileSettings getProfileSettings() {
        return profileSettingsProvider.get();
    }

    @Override
    public final ProfileManager getProfileManager() {
        return coreComponent.profileManagerProvider.get();
    }

    public final RecordingManager getRecordingManager() {
        return coreComponent.recordingManagerProvider.get();
    }

    public final MobiRestConnector getRestConnector() {
        return defaultConnectorProvider.get();
    }

    public final MobiRestConnector getMobiRestConnector() {
        return defaultConnectorProvider.get();
    }

    @Override
    public final AppPreferences getAppPreferences() {
        return coreComponent.appPreferencesProvider.get();
    }


    /**
     * Runs device registration and status polling for the foreground and login sequences; made
     * once, on its first get(), over the running app lifecycle.
     */
    public final Provider<DeviceManagerHelper> deviceManagerHelper = DoubleCheck.provider(
            () -> new DeviceManagerHelper(DeviceManager.INSTANCE, getLoginController(), getClientConfig(),
                    getAppPreferences(), AppComponent.this.coreComponent.contextProvider.get(), AppManager.getAppLifecycle()));

    /** Checks the user's IP address again as the network or the access token changes. */
    public final Provider<IPChecker> ipCheckerProvider = DoubleCheck.provider(
            () -> new IPChecker(getAuthController(), getNetworkManager()));

    private com.symerex.client.connect.core.util.VoiceOver accessibilityHelper;

    /** TalkBack's state and spoken announcements (alerts, player header, parental screens), made once. */
    public synchronized com.symerex.client.connect.core.util.VoiceOver getAccessibilityHelper() {
        if (accessibilityHelper == null) {
            accessibilityHelper = new com.symerex.client.connect.core.util.VoiceOver(coreComponent.contextProvider.get());
        }
        return accessibilityHelper;
    }

    /** The disaster-recovery state (service degraded, recovering) of the signed-in profile, made once. */
    public final Provider<com.symerex.client.connect.core.dr.DisasterRecoveryManager> disasterRecoveryManagerProvider =
            DoubleCheck.provider(() -> new com.symerex.client.connect.core.dr.DisasterRecoveryManager(getProfileManager()));

    /**
     * A new recordings refresh policy handler on every get() (ManageRecordingsViewModel, the login
     * sequence), built by AdImagePrefetcher's provider form over the recording manager, the
     * disaster-recovery state, the client config and the login controller.
     */
    public final Provider<com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler> refreshPolicyHandlerProvider =
            () -> (com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler) new AdImagePrefetcher(
                    new AppScope((AppManager) AppComponent.this.coreComponent.contextProvider.get()), AppComponent.this.coreComponent.recordingManagerProvider,
                    disasterRecoveryManagerProvider, AppComponent.this.coreComponent.clientConfigProvider,
                    (Provider<LoginController>) () -> getLoginController()).get();

    /**
     * The recents and resume positions of the active profile (empty until a profile's model is in
     * use), made once.
     */
    public final Provider<app.personalization.PersonalizationModelProxy> profileRepositoryProvider =
            DoubleCheck.provider(app.personalization.PersonalizationModelProxy::new);

    public final app.personalization.PersonalizationModelProxy getProfileRepository() {
        return profileRepositoryProvider.get();
    }

    /** The login controller, in the call form the start-up tasks use (the same as getLoginController). */
    public final LoginController loginController() {
        return getLoginController();
    }

    /** The signed-in user's auth controller (its user id), under the name SharedDataMapper kind 27 reads it by. */
    public final AuthController getUserInfo() {
        return getAuthController();
    }

    /** The auth controller, in the call form the start-up tasks use (the same as getAuthController). */
    public final AuthController authController() {
        return getAuthController();
    }

    /** The app's strings (with the operator's overrides), under the name the PCD and metadata code read them by. */
    public final LocalizedStrings getResourceProvider() {
        return getLocalizedStrings();
    }

    /** The app's strings again, under the name RecordingActions (the TV edit-series-options alert) reads them by. */
    public final LocalizedStrings getStringProvider() {
        return getLocalizedStrings();
    }

    /**
     * The public IP address as the echo-IP check found it (ClientUtils.getPublicIp), made once
     * by NetworkLocationFactory's kind 0 over the network manager.
     */
    public final Provider<app.echo.EchoIPChecker> publicIpProvider = DoubleCheck.provider(
            () -> (app.echo.EchoIPChecker) new NetworkLocationFactory(
                    new AppScope((AppManager) AppComponent.this.coreComponent.contextProvider.get()),
                    AppComponent.this.coreComponent.networkManagerProvider, 0).get());

    /** The device's ids (manufacturer, model, OS version and the manufacturer override). */
    public final DeviceIds getDeviceIds() {
        return deviceIdsProvider.get();
    }

    /** The client config, under the short name the RETA set-up reads it by (the same as getClientConfig). */
    public final ClientConfig getConfig() {
        return getClientConfig();
    }

    /** The signed-in account's id (the active profile's, else the admin profile's, else ""). */
    public final String getAccountId() {
        return getProfileManager().getAccountId();
    }

    /**
     * The small-operator edition's operator list and pick (the sign-in operator picker), made
     * once over the default connector's operator service.
     */
    public final Provider<app.operator.OperatorManager> operatorManagerProvider = DoubleCheck.provider(
            () -> new app.operator.OperatorManager(AppComponent.this.defaultConnectorProvider.get().getOperatorService(),
                    new app.operator.OperatorAssets(new com.symerex.client.connect.core.assets.AssetLoader(AppComponent.this.coreComponent.contextProvider.get()))));

    /**
     * The DNS settings source that the TV DNS settings screen reads and toggles (UtilityFactory
     * kind 0, a DefaultDnsSource), made once on first use.
     */
    public final Provider<com.symerex.client.connect.core.DnsSource> pcdController = DoubleCheck.provider(
            () -> (com.symerex.client.connect.core.DnsSource) new UtilityFactory(
                    new AppScope((AppManager) AppComponent.this.coreComponent.contextProvider.get()), 0).get());

    /** The operator's branding images, by file name (the splash screen's images). */
    public static final class ImageProvider {
        public final images.ImageLoader imageLoader = new images.ImageLoader();
    }

    private final ImageProvider imageProvider = new ImageProvider();

    public final ImageProvider getImageProvider() {
        return imageProvider;
    }

    /** The caches that FrescoImage keeps between loads (image aspects, thumbnail sizes), made once. */
    public final Provider<com.symerex.client.connect.core.util.ConnectCache> connectCacheProvider = DoubleCheck.provider(
            () -> new com.symerex.client.connect.core.util.ConnectCache(getClientConfig()));

    /** The image service's thumbnail URLs (the default connector's backend URLs). */
    public final MobiRestURL getThumbnailService() {
        return restUrlProvider.get();
    }

    /** The same as getThumbnailService, under the name the TV search provider uses. */
    public final MobiRestURL getThumbnailProvider() {
        return getThumbnailService();
    }

    /** The same as getThumbnailService, in the call form the client-config task uses. */
    public final MobiRestURL thumbnailProvider() {
        return getThumbnailService();
    }

    /** The same as getThumbnailService, under the name the channel logo loader uses (core.util.ThumbnailSource). */
    public final MobiRestURL getThumbnailApi() {
        return getThumbnailService();
    }

    /** Text values kept by key in the app preferences (a consent screen's choice). */
    public final storage.KeyValueStore getLocalStore() {
        return new storage.KeyValueStore(getAppPreferences().preferences);
    }

    /** The guide's channel manager, under the name the media-url channel watch reads the channel list changes from. */
    public final EpgChannelManager getChannels() {
        return epgChannelManagerProvider.get();
    }

    /** The guide's channels by id (getChannel), under the name the analytics payloads read them by: the channel manager. */
    public final EpgChannelManager getChannelProvider() {
        return epgChannelManagerProvider.get();
    }

    /** The on-demand API, as the supplier the content-reference lookups read it from (the same instance as getOnDemandApi). */
    public final Provider<OnDemandApi> onDemandApiSupplier = () -> AppComponent.this.onDemandProvider.get();

    /** The sign-in operator list and pick (the same instance every time). */
    public final app.operator.OperatorManager getOperatorManager() {
        return operatorManagerProvider.get();
    }

    /** The same as getOperatorManager, in the call form the sign-in view uses. */
    public final app.operator.OperatorManager operatorManager() {
        return getOperatorManager();
    }

    /** The spoken announcements (TalkBack) helper, under the name the VID selection screen uses. */
    public final com.symerex.client.connect.core.util.VoiceOver getAnnouncer() {
        return getAccessibilityHelper();
    }

    /** The default REST connector, under the name the VID selection screen uses. */
    public final MobiRestConnector getClient() {
        return getRestConnector();
    }

    /**
     * Builds the playback URLs from the URL templates kept in the "url_templates" preferences
     * (made once, as app.provider.TaskDispatcher's default kind makes it).
     */
    public final Provider<app.media.MediaUrlBuilder> mediaUrlBuilderProvider = DoubleCheck.provider(
            () -> new app.media.MediaUrlBuilder(AppComponent.this.coreComponent.contextProvider.get().getSharedPreferences("url_templates", Context.MODE_PRIVATE),
                    AppManager.getAppInfo(), getEpgRepository()));

    /** The playback URL builder (the one mediaUrlBuilderProvider holds). */
    public final app.media.MediaUrlBuilder getMediaUrlBuilder() {
        return mediaUrlBuilderProvider.get();
    }

    /** The feature config: a holder over the client config, made once (featureConfigProvider). */
    public final ConfigHolder getFeatureConfig() {
        return featureConfigProvider.get();
    }

    private tiles.TileRepository aggregatorModel;

    /**
     * The aggregator's tiles (the home sections, the service pages), read through the aggregator API of
     * the REST connector; made on first use, then the same instance.
     */
    public final synchronized tiles.TileRepository aggregatorModel() {
        if (aggregatorModel == null) {
            aggregatorModel = new tiles.TileRepositoryImpl(
                    getMobiRestConnector().getNewService(com.symerex.client.connect.core.aggregator.rest.AggregatorAPI.class));
        }
        return aggregatorModel;
    }

    /** The system accessibility service (whether TalkBack or another is on); app.tv.focus.ReplayProgramPresenter reads it. */
    public final android.view.accessibility.AccessibilityManager getAccessibility() {
        return (android.view.accessibility.AccessibilityManager) coreComponent.contextProvider.get().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /** The aggregator REST API (tiles), built by the REST connector; AggregatorDataSource and MarketingTilesDataSource read tiles through it. */
    public final com.symerex.client.connect.core.aggregator.rest.AggregatorAPI getAggregatorApi() {
        return getMobiRestConnector().getNewService(com.symerex.client.connect.core.aggregator.rest.AggregatorAPI.class);
    }

    /** The localized strings (getLocalizedStrings) that ContentDataSourceFactory hands the marketing tiles source. */
    public final LocalizedStrings getMarketingTileManager() {
        return getLocalizedStrings();
    }

    /** The connector that builds the backend's service interfaces (getNewService): the default one. */
    public final MobiRestConnector getServiceFactory() {
        return getRestConnector();
    }

    /** The login controller, under the name the playback checks read the login status by. */
    public final LoginController getAuthenticationInfo() {
        return getLoginController();
    }

    /** The on-demand API (the same as getOnDemandApi), under the name the search data sources use. */
    public final OnDemandApi getOnDemandService() {
        return getOnDemandApi();
    }

    /** The on-demand API (the same as getOnDemandApi), under the name the recommendation loader uses. */
    public final OnDemandApi getOnDemandManager() {
        return getOnDemandApi();
    }

    /** The on-demand API (the same as getOnDemandApi), under the name the guide search reads it by. */
    public final OnDemandApi getOnDemand() {
        return getOnDemandApi();
    }

    /**
     * The connector the identity calls go through (token refresh, profile switch): the module
     * connector, a plain one over the alternate settings, without the auth interceptor that would
     * itself ask for a token refresh.
     */
    public final MobiRestConnector getRestConnectorWithRetries() {
        return moduleConnectorProvider.get();
    }

    /** The identity calls' connector (see getRestConnectorWithRetries), as the sign-in screen reads it. */
    public final Provider<MobiRestConnector> getAuthRestConnector() {
        return moduleConnectorProvider;
    }

    /** The device registration and status polling (its stopPolling ends the polling at logout). */
    public final Provider<DeviceManagerHelper> getPollingServiceProvider() {
        return deviceManagerHelper;
    }

    /**
     * The disaster-recovery manager under the name the playback checks and recording actions ask for it by
     * (getDrmManager(): while recovering, only live content plays and recordings cannot be changed).
     */
    public final com.symerex.client.connect.core.dr.DisasterRecoveryManager getDrmManager() {
        return disasterRecoveryManagerProvider.get();
    }

    /** The user's DMA location (the EPG DMA manager's location provider), under the name the logout reads it by. */
    public final com.symerex.client.connect.core.location.LocationManager2 getIpLocationManager() {
        return getEpgDmaManager().getLocationProvider();
    }

    /** The user's DMA location (getIpLocationManager), under the name the DMA switch alert reads the current DMA from. */
    public final com.symerex.client.connect.core.location.LocationManager2 getDmaProvider() {
        return getIpLocationManager();
    }

    /** The same as getIpLocationManager, in the call form the playback view model uses. */
    public final com.symerex.client.connect.core.location.LocationManager2 ipLocationManager() {
        return getIpLocationManager();
    }

    /** The location settings check of the login's location step: the app's LocationChecker. */
    public final LocationChecker getLocationSettings() {
        return getLocationChecker();
    }

    /** The location detection manager (one per app) that the login's location step drives. */
    public final Provider<com.symerex.client.connect.core.location.LocationDetectionManager> locationDetectionManagerProvider =
            () -> com.symerex.client.connect.core.location.LocationDetectionManager.INSTANCE;

    /**
     * Told when the OTT provider list changed: the deep-link handler fetches the playback
     * instructions again, so the new providers' apps can be opened.
     */
    public final com.symerex.client.connect.core.ott.ProviderListListener providerListListener() {
        return () -> getOttDeeplinkHandler().fetchPlaybackInstructions().subscribe();
    }

    /** The guide's channels, looked up by id (the same instance as getEpgChannelManager()). */
    public final EpgChannelManager channelRepository() {
        return getEpgChannelManager();
    }

    /** The toast strings' check (LogHelper.ToastStrings) that the TV player screen runs as it is created. */
    public final app.resources.LogHelper.ToastStrings getToastStrings() {
        return app.resources.LogHelper.ToastStrings.INSTANCE;
    }

    /** The app's log helper (the LogHelper object); HomeCheck and PlaybackObserver ask for it before its toast-string check. */
    public final app.resources.LogHelper getLogHelper() {
        return app.resources.LogHelper.INSTANCE;
    }

    /** Fetches content by ids (one per app): CaseMapper 4 and the series request of DeferredContentLoader. */
    private app.data.ContentRepository contentRepository;

    public final synchronized app.data.ContentRepository getContentRepository() {
        if (contentRepository == null) {
            contentRepository = new app.data.ContentRepository();
        }
        return contentRepository;
    }

    /** The app's feature flags (read from feature_flags.json at start). */
    public final com.symerex.client.connect.core.featureflags.FeatureFlags getFeatureFlags() {
        return com.symerex.client.connect.core.featureflags.FeatureFlags.INSTANCE;
    }

    /** Whether a screen reader is active (the accessibility helper's isActive). */
    public final com.symerex.client.connect.core.util.VoiceOver getAccessibilityStatus() {
        return getAccessibilityHelper();
    }

    /** The screen reader's state as the guide's focus handling asks it (EpgFragment: isEnabled). */
    public final com.symerex.client.connect.core.util.VoiceOver getFocusManager() {
        return getAccessibilityHelper();
    }

    /** The app's logger (ForceUpgradeActivity logs the prompt it shows). */
    public final com.symerex.client.connect.core.log.AppLogger getLogger() {
        return com.symerex.client.connect.core.log.AppLogger.getInstance();
    }

    private app.content3.RecentsClient recentsClient;

    /** The prefs service's recents of the active profile (the recordings' watched sync reads it), made once. */
    public synchronized app.content3.RecentsClient getRecentsClient() {
        if (recentsClient == null) {
            recentsClient = new app.content3.RecentsClient(
                    getMobiRestConnector().getNewService(com.symerex.client.rest.PrefsAPI.class),
                    getAuthController(), getProfileManager());
        }
        return recentsClient;
    }

    private com.symerex.client.connect.core.recording.CatchupApi contentApi;

    /** The guide's catch-up details (RecordingUtils asks which airings play as catch-up), made once. */
    public synchronized com.symerex.client.connect.core.recording.CatchupApi getContentApi() {
        if (contentApi == null) {
            contentApi = new com.symerex.client.connect.core.recording.CatchupApi(getGuideApi());
        }
        return contentApi;
    }

    /** Loads a series with its media (the OTT deep link's recents entry for a series it opened). */
    public final Provider<com.symerex.client.connect.core.ondemand.SeriesRepoClient> repoClient =
            () -> new com.symerex.client.connect.core.ondemand.SeriesRepoClient(getOnDemandManager());

    /** The signed-in account, as the aggregator screens are asked for it. */
    public final Account getAccount() {
        return new Account(getAuthController());
    }

    /** The signed-in account: its authorization for the aggregator's screens (naId). */
    public static final class Account {
        private final com.symerex.client.auth.AuthController authController;

        Account(com.symerex.client.auth.AuthController authController) {
            this.authController = authController;
        }

        /** The account's authorization ("Bearer" and its access token), null while signed out. */
        public String getNaId() {
            return authController.getBearerToken();
        }
    }

    /** The REST URLs of the secure (DRM licence) services: the same settings as restUrlProvider. */
    public final Provider<MobiRestURL> getSecureRestUrlProvider() {
        return restUrlProvider;
    }

    /** The device profile, under the name the login sequence hands it to its checks by. */
    public final DeviceProfile getSecureStore() {
        return deviceProfile();
    }

    /** The media URL builder, under the names the login sequence hands it to its media steps by. */
    public final app.media.MediaUrlBuilder getSessionStore() {
        return getMediaUrlBuilder();
    }

    public final app.media.MediaUrlBuilder getDeviceInfo() {
        return getMediaUrlBuilder();
    }

    private com.symerex.client.connect.core.search.NetworkSearchService searchService;

    /** The lineup's network look-up for the search screens' network results, made once. */
    public synchronized com.symerex.client.connect.core.search.NetworkSearchService getSearchService() {
        if (searchService == null) {
            searchService = new com.symerex.client.connect.core.search.NetworkSearchService(getGuideApi());
        }
        return searchService;
    }

    /** The network look-up (getSearchService) under the name the TV network page asks for it by. */
    public final com.symerex.client.connect.core.search.NetworkSearchService networksApi() {
        return getSearchService();
    }

    /** The network look-up (getSearchService) under the name the provider networks list pages by. */
    public final com.symerex.client.connect.core.search.NetworkSearchService getDmaApi() {
        return getSearchService();
    }

    /** The on-demand API's provider, under the name the series wrapper and the alert mappers read it by. */
    public final Provider<OnDemandApi> onDemandApi = onDemandApiSupplier;

    /**
     * The disaster-recovery state of the signed-in session (getDrmManager), under the name the
     * logout clean-up resets it by.
     */
    public final com.symerex.client.connect.core.dr.DisasterRecoveryManager getSessionState() {
        return getDrmManager();
    }

    /** The IP and token watch of the signed-in session (ipCheckerProvider), which logout disables. */
    public final Provider<IPChecker> sessionMonitorProvider = () -> ipCheckerProvider.get();

    /** The echo-IP check (publicIpProvider), under the name the logout clean-up stops it by. */
    public final Provider<app.echo.EchoIPChecker> echoIpCheckerProvider = () -> publicIpProvider.get();

    /** The recordings database (StorageFactory kind 0: the "recordings" ObjectBox store), made once. */
    public final Provider<app.recording3.RecordingDao> recordingStorageProvider = DoubleCheck.provider(
            () -> (app.recording3.RecordingDao) new StorageFactory(this, AppComponent.this.coreComponent.contextProvider, 0).get());

    /** The connector that builds the backend's service interfaces (getServiceFactory), as a provider. */
    public final Provider<MobiRestConnector> restServiceFactory = () -> getServiceFactory();

    /** The connector whose guide services the recording set-up reads (getServiceFactory). */
    public final MobiRestConnector getServiceManager() {
        return getServiceFactory();
    }

    /** The graph itself, under the name the login's app-init step reads it by (as getComponent). */
    public final AppComponent getAppComponent() {
        return this;
    }

    /** The app's start-up initializers that the manifest names (androidx startup), run by the login's app-init step. */
    public final Provider<app.startup.AppInitializer> initializers =
            () -> app.startup.AppInitializer.getInstance(AppComponent.this.coreComponent.contextProvider.get());

    /** The signed-in user's auth controller (getUserInfo), under the name the guest-only buttons read it by. */
    public final AuthController getUser() {
        return getAuthController();
    }

    /** The personalization models ({@link #getProfileRepository()}) under the name vending.purchase.PurchaseTask kind 1 reads them by. */
    public final app.personalization.PersonalizationModelProxy getPersonalization() {
        return getProfileRepository();
    }

    /** The personalization models ({@link #getProfileRepository()}) under the name app.featured.FeaturedViewModel reads them by. */
    public final app.personalization.PersonalizationModelProxy getPrefsModel() {
        return getProfileRepository();
    }

    /** The app's HTTP response cache, as the logout clean-up (AppLoginConfig, its only user) clears it. */
    public final Provider<DataCache> dataCacheProvider = () -> new DataCache(AppComponent.this.okHttpProvider.get());

    /** The cached HTTP answers of the shared OkHttp client; cleared when the user signs out. */
    public static final class DataCache {
        public final okhttp3.Cache cache;

        public DataCache(okhttp3.Cache cache) {
            this.cache = cache;
        }

        /** Drops every cached answer; a failure to delete the cache files is logged. */
        public void clear() {
            try {
                cache.evictAll();
            } catch (java.io.IOException e) {
                com.symerex.client.connect.core.log.AppLogger.getInstance().error("DataCache", "Could not clear the HTTP cache: " + e);
            }
        }
    }

    /** The device's settings ({@link #deviceProfile()}), under the name core.ui.ToastHelper reads them by. */
    public final DeviceProfile getDeviceSettings() {
        return deviceProfile();
    }

    /** The playback rules the TV series details row consults (app.tv.details.SeriesDetailsPresenter, its only user). */
    public final app.player.PlaybackManager playbackManager() {
        return new app.player.PlaybackManager();
    }

    /** The TV screens' UI switches from the client config (ContentRowPresenter, InlineRowPresenter). */
    public final com.symerex.client.connect.core.util.clientconfig.UiConfig getUiConfig() {
        return new com.symerex.client.connect.core.util.clientconfig.UiConfig(getClientConfig());
    }

    /** The signed-in user's standing (RecordingListPresenter). */
    public final UserState getUserState() {
        return new UserState();
    }

    /**
     * Builds the channel lineup of the graph ahead of its first read: the TV details row presenters
     * (ContentRowPresenter, RecordingRowPresenter) call it while they bind, before lineup-dependent checks.
     */
    public final UserProfile prepare() {
        return getChannelLineup();
    }

    /**
     * The app-wide handle on the player session on screen, under the shrunk name the TV start-over
     * handler (app.playback4.PlaybackHandler kind 3, its only user) asks it by: isActive/isBusy.
     */
    public final app.media.PlaybackSession get() {
        return app.media.PlaybackSession.getInstance();
    }

    private final com.symerex.client.connect.mobile.playback.CustomErrorHandler customErrorHandler =
            new com.symerex.client.connect.mobile.playback.CustomErrorHandler();

    /** The one custom playback error handler of the graph (MobilePlaybackFragment, its only user). */
    public final com.symerex.client.connect.mobile.playback.CustomErrorHandler errorHandler() {
        return customErrorHandler;
    }

    /** The active profile's recents (getProfileRepository), as the TV Watch Next controller reads them. */
    public final app.content3.RecentsRepository getRecentsManager() {
        return getProfileRepository();
    }
    /** The app's strings (getLocalizedStrings), as the aggregator tile list (dispatch4 ResultMapper kind 5) names them. */
    public final LocalizedStrings localization() {
        return getLocalizedStrings();
    }

    /** The on-demand API's search, as SeriesSeasonProvider (its only user) loads a series' seasons and episodes. */
    public final OnDemandApi getSearchApi() {
        return getOnDemandApi();
    }

    /** Sets the graph up again (AppManager.initDependencies), as ErrorAlert's offline network error does. */
    public final void initDependencies() {
        com.symerex.client.connect.core.AppManager.initDependencies();
    }

    /** The app's environment (AppManager.environment), as RecordingCardPresenter reads whether this is a production build. */
    public final com.symerex.client.connect.core.AppManager.Environment getEnvironment() {
        return com.symerex.client.connect.core.AppManager.getEnvironment();
    }

    /** The app preferences (getAppPreferences), under the name app.alerts.EasAlertFragment reads them by. */
    public final AppPreferences getPreferences() {
        return getAppPreferences();
    }

    /** Delayed screen-reader messages (app.browse.BrowseBaseFragment.showEmptyState, its only user). */
    public final AppHandler getAppHandler() {
        return new AppHandler(getAccessibilityHelper());
    }

    /** The profile manager, under the name app.browse.DeferredContentLoader reads the sorted user region by. */
    public final ProfileManager getUserRegionManager() {
        return getProfileManager();
    }

    /** Timed toasts (app.cymevan.SectionsBaseFragment, its only user). */
    public final Toaster getToaster() {
        return new Toaster(coreComponent.contextProvider.get());
    }

    /** The app's strings with tokens filled in (app.cymevan SectionsBaseFragment and SectionFragment). */
    public final TextResolver getTextResolver() {
        return new TextResolver(coreComponent.contextProvider.get());
    }

    /** The user's search regions (app.cymevan.SectionFragment, its only user). */
    public final RegionProvider getRegionProvider() {
        return new RegionProvider(getProfileManager());
    }

    /**
     * The feature flags, under the name app.disk.PlaybackConsumer (its only user) asks
     * isFeatureEnabled("use_thumbnail_list") by.
     */
    public final com.symerex.client.connect.core.featureflags.FeatureFlags getDeviceType() {
        return getFeatureFlags();
    }
}
