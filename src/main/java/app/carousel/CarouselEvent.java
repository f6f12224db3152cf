package app.carousel;

import io.reactivex.rxjava3.core.Completable;

/**
 * Something that loads its data on demand, e.g. a season provider; the returned Completable
 * finishes once the data is in place and fails when it could not be loaded.
 */
public interface CarouselEvent {

  Completable load();
}
