package app.alerts;

import android.content.Context;

import com.symerex.client.connect.core.util.AppPreferences;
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
}
