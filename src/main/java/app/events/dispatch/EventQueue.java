package app.events.dispatch;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Delivers events through a subject to its subscriber, and holds in pending the events posted
 * while nobody is subscribed.
 */
public final class EventQueue<T> {

    public PublishSubject<T> subject;
    public ConcurrentLinkedQueue<T> pending;

    /**
     * An event that may be held back: when the pending queue is drained, one whose isDeferrable()
     * is false is dropped instead of delivered late.
     */
    public interface Deferrable {

        boolean isDeferrable();
    }
}
