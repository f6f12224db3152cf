package app.di2;

import com.symerex.client.connect.core.util.DeviceIds;

import javax.inject.Provider;

/**
 * Kind 0 hands on what its source provides (the default REST connector: the graph's REST client is
 * that same instance); kind 1 gives the device's ids (its source, the client config, plays no part).
 */
public final class FeatureProviderFactory<T> implements Provider<T> {
    private final Provider<?> sourceProvider;
    private final int kind;

    public FeatureProviderFactory(Object module, Provider<?> sourceProvider, int kind) {
        this.sourceProvider = sourceProvider;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) (kind == 0 ? sourceProvider.get() : DeviceIds.INSTANCE);
    }
}
