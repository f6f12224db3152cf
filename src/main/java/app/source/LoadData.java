package app.source;

/**
 * What a media load brings (the analytics events of a load carry it).
 */
public final class LoadData {
}
