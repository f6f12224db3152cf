/*
 * Runs one of two jobs, picked by urlKind. Kind 0 builds the download URL for an alert's audio;
 * first is then the StatsListener and second the Alert. Any other kind clears the
 * BufferedDiskCache passed as second. Both jobs are wrapped as a Callable so they can run off the
 * calling thread.
 */
package app.alerts;

import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.rest.MobiRestSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

public final class AlertUrlCallable implements Callable {
    public final int urlKind;
    public final Object first;
    public final Object second;

    public AlertUrlCallable(int urlKind, Object first, Object second) {
        this.urlKind = urlKind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() throws MalformedURLException {
        switch (urlKind) {
            case 0:
                StatsListener listener = (StatsListener) this.first;
                listener.getClass();
                AppLogger.get().log("TVEASAlertListener", "creating URL for wav download");
                MobiRestSettings settings = listener.restSettings;
                // Protocol, host and port come from the listener's REST settings, and the alert's
                // audio_url becomes the file part, so audio_url is taken as a path on that host.
                // An unknown protocol throws MalformedURLException out of call().
                URL url = new URL(settings.getProtocol(), settings.getHost(), settings.getPort(), ((Alert) second).audio_url);
                AppLogger.get().log("TVEASAlertListener", "URL created: {}", url);
                return url;
            // Any other urlKind clears the BufferedDiskCache given as second (Fresco's clearAll).
            default:
                return ((BufferedDiskCache) second).clearAll();
        }
    }
}
