package app.functions;

/**
 * Combines two results into one (for example a session model and its artwork).
 */
public interface BiFunction2 {
    Object combine(Object first, Object second);
}
