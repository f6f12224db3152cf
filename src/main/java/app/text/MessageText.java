package app.text;

/**
 * Texts that describe a failure for the log and analytics.
 */
public final class MessageText {

    private MessageText() {
    }

    /**
     * The prefix followed by the error's class and message, e.g.
     * "load error: java.io.IOException: timeout"; a null error gives the prefix and "null".
     */
    public static String of(String prefix, Throwable error) {
        return prefix + error;
    }

    /** Same as {@link #of}: the prefix followed by the error. */
    public static String withMessage(String prefix, Throwable error) {
        return of(prefix, error);
    }
}
