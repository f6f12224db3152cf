package app.loader;

import io.reactivex.rxjava3.core.Single;

/**
 * Loads one set of data when asked (ProgramSearchLoader: the guide programs that a search finds,
 * as channel contents). Each call of {@link #load()} starts a new load.
 */
public interface DataLoader<T> {

    Single<T> load();
}
