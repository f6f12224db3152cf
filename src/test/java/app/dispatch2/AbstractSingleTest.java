/*
 * Checks AbstractSingle, a Maybe-style source whose subclasses supply subscribeActual. source
 * wraps a lambda as that method. signalling first hands the observer Disposable.empty() through
 * onSubscribe, which an observer expects before any other signal, then sends the test's signal.
 * The file also checks Notification, which holds a value, an error or completion.
 */
package app.dispatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.function.Consumer;

import org.junit.Test;

/** The Maybe-style source: how it reports failures of its own and what blocking on it gives. */
public class AbstractSingleTest {
    private static AbstractSingle<String> source(Consumer<MaybeObserver<? super String>> body) {
        return new AbstractSingle<String>() {
            @Override
            public void subscribeActual(MaybeObserver<? super String> observer) {
                body.accept(observer);
            }
        };
    }

    private static AbstractSingle<String> signalling(Consumer<MaybeObserver<? super String>> signal) {
        return source(o -> {
            o.onSubscribe(Disposable.empty());
            signal.accept(o);
        });
    }

    @Test
    public void aFailingSubscribeIsReportedAsNullPointerExceptionWithItsCause() {
        IllegalStateException bug = new IllegalStateException("bug");
        try {
            // Any exception other than a NullPointerException thrown from subscribeActual comes
            // out of subscribe as a NullPointerException with the message "subscribeActual failed"
            // and the original exception as its cause.
            source(o -> { throw bug; }).subscribe(new io.reactivex.rxjava3.observers.TestObserver<>());
            fail();
        } catch (NullPointerException e) {
            assertEquals("subscribeActual failed", e.getMessage());
            assertSame(bug, e.getCause());
        }
        NullPointerException npe = new NullPointerException("own");
        try {
            // A NullPointerException from subscribeActual passes through unchanged.
            source(o -> { throw npe; }).subscribe(new io.reactivex.rxjava3.observers.TestObserver<>());
            fail();
        } catch (NullPointerException e) {
            assertSame(npe, e);
        }
    }

    @Test
    public void blockingGetGivesTheValueTheDefaultOrTheError() {
        // blockingGet waits for the single signal: a value is returned, completion without a value
        // gives the default "d", and an error is rethrown.
        assertEquals("v", signalling(o -> o.onSuccess("v")).blockingGet("d"));
        assertEquals("d", signalling(MaybeObserver::onComplete).blockingGet("d"));
        try {
            signalling(o -> o.onError(new IllegalArgumentException("bad"))).blockingGet("d");
            fail();
        } catch (IllegalArgumentException e) {
            // The IllegalArgumentException comes out as itself, not wrapped in another exception.
            assertEquals("bad", e.getMessage());
        }
    }

    @Test
    public void notificationsTellValueErrorAndCompletionApart() {
        // NotificationLite.error wraps the exception, so the Notification holds an error rather
        // than a value.
        Notification<Object> error = new Notification<>(io.reactivex.rxjava3.internal.util.NotificationLite.error(new RuntimeException("x")));
        assertEquals(false, error.hasValue());
        assertEquals("x", error.getError().getMessage());
        assertEquals("OnErrorNotification[java.lang.RuntimeException: x]", error.toString());
        assertEquals(true, new Notification<>("v").hasValue());
        // COMPLETE carries no error, so getError gives null.
        assertEquals("OnCompleteNotification", Notification.COMPLETE.toString());
        assertEquals(null, Notification.COMPLETE.getError());
    }
}
