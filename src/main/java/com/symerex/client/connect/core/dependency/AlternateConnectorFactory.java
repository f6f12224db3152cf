package com.symerex.client.connect.core.dependency;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.MobiRestSettings;

import javax.inject.Provider;

/** The graph's alternate connector: built as the default one, over the settings it is given. */
public final class AlternateConnectorFactory extends DefaultConnectorFactory {
    public AlternateConnectorFactory(Object module, Provider<?> contextProvider, Provider<MobiRestSettings> settingsProvider,
            Provider<?> storeProvider, Provider<okhttp3.Cache> cacheProvider, Provider<AuthController> authControllerProvider) {
        super(module, contextProvider, settingsProvider, storeProvider, cacheProvider, authControllerProvider);
    }
}
