/*
 * Turns seven stored dependency providers into one Provider of EpgChannelManager. The constructor
 * only keeps references and resolves nothing. The work happens in get(), which asks each provider
 * for its value and hands all seven to the manager's constructor in that constructor's parameter
 * order.
 */
package app.di2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgChannelManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.room.EPGRoomDatabase;
import com.symerex.client.rest.GuideAPI;

import javax.inject.Provider;

import profile.UserProfile;

/**
 * Builds the graph's EpgChannelManager. Every get() resolves all seven providers and builds a new
 * manager; AppComponent wraps this factory in DoubleCheck, so the app sees one instance. The
 * context provider must yield the AppManager.
 */
public final class EpgChannelManagerFactory implements Provider<EpgChannelManager> {
    public final Object module;
    /**
     * Typed as a wildcard provider. Its value is cast to AppManager in get(), so a provider that
     * yields any other object fails there with ClassCastException rather than at construction.
     */
    public final Provider<?> contextProvider;
    public final Provider<GuideAPI> guideApiProvider;
    public final Provider<LoginController> loginControllerProvider;
    public final Provider<UserProfile> userProfileProvider;
    public final Provider<EpgDmaManager> epgDmaManagerProvider;
    public final Provider<ProfileManager> profileManagerProvider;
    public final Provider<EPGRoomDatabase> epgDatabaseProvider;

    /**
     * No argument is checked here. A null provider only shows up as a NullPointerException when
     * get() first calls it.
     */
    public EpgChannelManagerFactory(Object module, Provider<?> contextProvider, Provider<GuideAPI> guideApiProvider,
            Provider<LoginController> loginControllerProvider, Provider<UserProfile> userProfileProvider,
            Provider<EpgDmaManager> epgDmaManagerProvider, Provider<ProfileManager> profileManagerProvider,
            Provider<EPGRoomDatabase> epgDatabaseProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.guideApiProvider = guideApiProvider;
        this.loginControllerProvider = loginControllerProvider;
        this.userProfileProvider = userProfileProvider;
        this.epgDmaManagerProvider = epgDmaManagerProvider;
        this.profileManagerProvider = profileManagerProvider;
        this.epgDatabaseProvider = epgDatabaseProvider;
    }

    @Override
    public EpgChannelManager get() {
        // The arguments are evaluated left to right, so the providers are called in field order.
        // If one of them throws, the later ones are never asked and no manager is returned.
        return new EpgChannelManager((AppManager) contextProvider.get(), guideApiProvider.get(),
                loginControllerProvider.get(), userProfileProvider.get(), epgDmaManagerProvider.get(),
                profileManagerProvider.get(), epgDatabaseProvider.get());
    }
}
