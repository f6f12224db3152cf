package app.binders;

/**
 * The app's log verbosity, in android.util.Log's levels: code that logs extra detail checks
 * {@code logLevel <= 1} first. The graph's modules extend this class (the factories check their
 * module against it).
 */
public class LogConfig {
    public static int logLevel = android.util.Log.INFO;
}
