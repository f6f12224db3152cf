package filter;

/**
 * A listener of playback analytics events.
 */
public interface AnalyticsCallback {

    /** When an analytics event happened. */
    final class EventInfo {
    }
}
