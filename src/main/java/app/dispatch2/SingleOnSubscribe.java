package app.dispatch2;

@FunctionalInterface
public interface SingleOnSubscribe<T> {

    /**
     * Takes an ImpressionTracker, not the MaybeObserver that SingleSource.subscribe takes.
     */
    void subscribe(ImpressionTracker<? super T> observer);
}
