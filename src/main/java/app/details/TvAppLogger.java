package app.details;

import com.symerex.client.connect.core.log.AppLogger;

/** The TV screens' error log: the app log's error level, tagged with the reporting class's name. */
public final class TvAppLogger {

    private TvAppLogger() {
    }

    public static void e(Class<?> source, String message, Throwable error) {
        AppLogger.getInstance().error(source.getSimpleName(), message, error);
    }
}
