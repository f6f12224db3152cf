package app.source;

/**
 * One media load, as the analytics events of a load report it.
 */
public final class LoadEvent {
}
