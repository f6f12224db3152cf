package com.symerex.client.connect.core.dependency;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;

import javax.inject.Provider;

/**
 * Builds a REST connector over the given settings, with the shared HTTP cache and the auth
 * controller's interceptor (refreshes an expired or refused access token). The module, the context
 * and the store play no part in the building.
 */
public class DefaultConnectorFactory implements Provider<MobiRestConnector> {
    private final Provider<MobiRestSettings> settingsProvider;
    private final Provider<okhttp3.Cache> cacheProvider;
    private final Provider<AuthController> authControllerProvider;

    public DefaultConnectorFactory(Object module, Provider<?> contextProvider, Provider<MobiRestSettings> settingsProvider,
            Provider<?> storeProvider, Provider<okhttp3.Cache> cacheProvider, Provider<AuthController> authControllerProvider) {
        this.settingsProvider = settingsProvider;
        this.cacheProvider = cacheProvider;
        this.authControllerProvider = authControllerProvider;
    }

    @Override
    public MobiRestConnector get() {
        return new MobiRestConnector.Builder()
                .cache(cacheProvider.get())
                .addAppInterceptor(authControllerProvider.get().getAuthErrorInterceptor().getValue())
                .build(settingsProvider.get());
    }
}
