package reactive;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

/**
 * Loads one thumbnail for a Single: {@link #load} reports the bitmap (or the failure) to the
 * emitter. As a SingleOnSubscribe the load starts on each subscription (Single.create / SingleCreate).
 */
public interface ThumbnailLoader extends SingleOnSubscribe<Object> {

    void load(SingleEmitter<Object> emitter);

    @Override
    default void subscribe(SingleEmitter<Object> emitter) {
        load(emitter);
    }
}
