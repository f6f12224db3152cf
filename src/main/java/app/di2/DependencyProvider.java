package app.di2;

import app.disk.LocalizedStrings;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.DeviceProfile;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

/**
 * What the app reads from its dependency graph through AppManager.dependencies and
 * AppManager.dependencyProvider. AppComponent is the graph that implements it.
 */
public interface DependencyProvider {
    /** The graph behind this provider; callers cast it to AppComponent for its other bindings. */
    DependencyProvider getComponent();

    ClientConfig getClientConfig();

    LocalizedStrings getLocalizedStrings();

    ProfileManager getProfileManager();

    LoginController getLoginController();

    AuthController getAuthController();

    EpgDmaManager getEpgDmaManager();

    AppPreferences getAppPreferences();

    OnDemandApi getOnDemandApi();

    /** The kind, name and context of the device the app runs on. */
    DeviceProfile deviceProfile();
}
