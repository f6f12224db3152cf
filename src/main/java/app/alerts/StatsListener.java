package app.alerts;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgChannelManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.rest.MobiRestSettings;

import okhttp3.OkHttpClient;

/**
 * The TV screen's emergency alert (EAS) host: what showing an alert needs. EasAlertSupplier
 * builds an alert's text (AlertMessageCallable) or downloads its audio first, from the REST host
 * (AlertUrlCallable, with downloadClient into the cache of context), and EasAlertSubscriber shows
 * it full screen through browseController. alertPrefs keeps the id of the last alert shown, so
 * an alert is shown once.
 */
public final class StatsListener {

    /** Whether an emergency alert is being handled; cleared when its handling ends. */
    public static boolean running;

    public final Context context;
    public final MobiRestSettings restSettings;
    public final BrowseController browseController;
    public final AppPreferences alertPrefs;
    public final OkHttpClient downloadClient;

    public StatsListener(Context context, MobiRestSettings restSettings, BrowseController browseController,
                         AppPreferences alertPrefs, OkHttpClient downloadClient) {
        this.context = context;
        this.restSettings = restSettings;
        this.browseController = browseController;
        this.alertPrefs = alertPrefs;
        this.downloadClient = downloadClient;
    }

    /**
     * The last-alert store under the name the alert render-failure handlers read it by: they clear the
     * stored id (last_ean_alert_id, last_eas_alert_id) so that the alert can be shown again.
     */
    public AppPreferences getPreferences() {
        return alertPrefs;
    }

    // What the EAN alert flow (EanAlertSupplier kind 0, EanAlertSubscriber) reads from its host.

    /** The screen stack the alert screen is shown on. */
    public BrowseController getOverlayManager() {
        return browseController;
    }

    /** Whose active profile's region picks the channel an EAN force-tunes to. */
    public ProfileManager getProfileManager() {
        return AppManager.dependencies.getProfileManager();
    }

    /** The client config, with the force-tune channel of each region (ean_force_tune_channel_id). */
    public ClientConfig getConfig() {
        return AppManager.dependencies.getClientConfig();
    }

    /** The guide's channels, where the force-tune channel is looked up. */
    public EpgChannelManager getChannelRepository() {
        return AppManager.dependencies.getEpgRepository();
    }
}
