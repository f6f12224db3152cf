/*
 * Exercises BackpressureSubscriber through an anonymous subclass that records each item and calls
 * setDone once a given count is reached. One test subscribes it to a range of ten and logs the
 * requests the source sees. The other feeds it two subscriptions directly and routes RxJava's
 * global error handler into a list. resetPlugins undoes that handler after each test.
 */
package app.events.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.internal.subscriptions.BooleanSubscription;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** One item at a time: the subscriber asks for the next only after handling one, and stops when done. */
public class BackpressureSubscriberTest {
    private final List<Integer> handled = new ArrayList<>();

    private BackpressureSubscriber<Integer> stoppingAfter(int count) {
        return new BackpressureSubscriber<Integer>() {
            @Override
            public void handleItem(Integer item) {
                handled.add(item);
                if (handled.size() == count) {
                    // Marking the subscriber done here is what stops it after the count-th item.
                    setDone(true);
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void requestsOneItemAtATimeUntilDone() {
        List<Long> requests = new ArrayList<>();
        Flowable.range(1, 10).doOnRequest(requests::add).subscribe(stoppingAfter(3));

        assertEquals(List.of(1, 2, 3), handled);
        // There are three single-item requests, one before each handled item, and none follows the
        // third because the subscriber is done by then.
        assertEquals(List.of(1L, 1L, 1L), requests);
    }

    @Test
    public void aSecondSubscriptionIsCancelledAndReported() {
        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        BackpressureSubscriber<Integer> subscriber = stoppingAfter(5);
        BooleanSubscription first = new BooleanSubscription();
        BooleanSubscription second = new BooleanSubscription();

        subscriber.onSubscribe(first);
        subscriber.onSubscribe(second);

        // The subscriber keeps its first subscription. A second one is cancelled rather than
        // replacing it, and the duplicate is reported once through the plugin error handler.
        assertTrue(second.isCancelled());
        assertEquals(false, first.isCancelled());
        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof ProtocolViolationException);
    }
}
