/*
 * Checks that ObservableField emits only when set changes its value. It also checks that getValue
 * already returns the new value by the time an observer receives the emission.
 */
package app.events.dispatch;

import static org.junit.Assert.assertEquals;

import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.Test;

public class ObservableFieldTest {
    @Test
    public void onlyChangesAreEmittedAndTheNewValueIsReadableWhenTheyArrive() {
        ObservableField<String> mode = new ObservableField<>("");
        StringBuilder seenValues = new StringBuilder();
        TestObserver<String> observer = mode.getObservable()
                .doOnNext(v -> seenValues.append(mode.getValue()).append(';'))
                .test();

        mode.set("lite");
        // Setting the same value again emits nothing.
        mode.set("lite");
        mode.set("full");

        observer.assertValues("lite", "full");
        assertEquals("lite;full;", seenValues.toString());
        assertEquals("full", mode.getValue());
    }
}
