package api;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestSettings;

import javax.inject.Provider;

import app.binders.LogConfig;

/**
 * The graph's network module. Made with no kind it is only the module that the REST factories
 * take; with a kind it provides: 22 the alternate REST settings (read from the preferences, as the
 * default ones), 21 the module connector (a plain connector over those settings, with no client
 * cache or auth interceptor).
 */
public final class ApiModule<T> extends LogConfig implements Provider<T> {
    private final int kind;

    public ApiModule() {
        this(null, -1);
    }

    public ApiModule(Object module, int kind) {
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        MobiRestSettings settings = MobiRestSettings.fromPreferences(AppManager.getAppContext(),
                ClientUtils.getDeviceId(AppManager.getAppContext()));
        switch (kind) {
            case 22:
                return (T) settings;
            case 21:
                return (T) new MobiRestConnector(settings);
            default:
                throw new IllegalStateException("ApiModule provides nothing without a kind");
        }
    }
}
