/*
 * Builds a FavoritesManager on each get(). It first resolves the context and uses it for two
 * things: a named ObjectBox store wrapped in TaggedDispatcher, and the app's
 * LocalBroadcastManager. It then adds the profile manager, the channel manager and the preferences
 * from their providers.
 */
package app.di2;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.symerex.client.connect.core.epg.EpgChannelManager;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.MyObjectBox;

import javax.inject.Provider;

import app.binders.TaggedDispatcher;

/**
 * Builds the favourites manager over the favourites box of a store named favorites (the
 * repository form of TaggedDispatcher), the profile manager, the app's local broadcasts, the
 * channel manager and the preferences.
 */
public final class FavoritesManagerFactory implements Provider<FavoritesManager> {
    /**
     * The wildcard accepts a provider of any Context subtype, such as the graph's
     * AppManager-backed context provider.
     */
    private final Provider<? extends Context> contextProvider;
    private final Provider<ProfileManager> profileManagerProvider;
    private final Provider<EpgChannelManager> channelManagerProvider;
    private final Provider<AppPreferences> preferencesProvider;

    public FavoritesManagerFactory(Object module, Provider<? extends Context> contextProvider,
            Provider<ProfileManager> profileManagerProvider, Provider<EpgChannelManager> channelManagerProvider,
            Provider<AppPreferences> preferencesProvider) {
        this.contextProvider = contextProvider;
        this.profileManagerProvider = profileManagerProvider;
        this.channelManagerProvider = channelManagerProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public FavoritesManager get() {
        // The context is read once, so the store and the broadcast manager are built over the same
        // instance, even if the provider would return a different one on a second call.
        Context context = contextProvider.get();
        // Each call builds a new store through MyObjectBox's builder. Two get() calls therefore
        // give two managers over separately built store objects, both named favorites.
        return new FavoritesManager(
                new TaggedDispatcher(MyObjectBox.builder().name("favorites").androidContext(context).build()),
                profileManagerProvider.get(), LocalBroadcastManager.getInstance(context),
                channelManagerProvider.get(), preferencesProvider.get());
    }
}
