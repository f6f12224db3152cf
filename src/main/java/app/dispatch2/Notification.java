/*
 * Wraps one reactive signal in a single value field: null means completion, a NotificationLite
 * error wrapper means an error, and anything else is a next value.
 */
package app.dispatch2;

import io.reactivex.rxjava3.internal.util.NotificationLite;

import java.util.Objects;

public final class Notification<T> {

    /**
     * Shared completion instance; its null value is what hasValue, getError and toString read as
     * completion.
     */
    public static final Notification<Object> COMPLETE = new Notification<>(null);

    public final Object value;

    public Notification(Object value) {
        this.value = value;
    }

    public Throwable getError() {
        Object o = value;
        // Returns null both for completion and for a plain value.
        return NotificationLite.isError(o) ? NotificationLite.getError(o) : null;
    }

    public boolean hasValue() {
        Object o = value;
        // False for completion and for an error notification.
        return o != null && !NotificationLite.isError(o);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Notification) {
            Notification<?> that = (Notification<?>)obj;
            return Objects.equals(value, that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        Object o = value;
        // Completion hashes to 0, consistent with equals comparing values through Objects.equals.
        return o != null ? o.hashCode() : 0;
    }

    @Override
    public String toString() {
        Object o = value;
        if (o == null) {
            return "OnCompleteNotification";
        }
        if (NotificationLite.isError(o)) {
            return "OnErrorNotification[" + NotificationLite.getError(o) + "]";
        }
        return "OnNextNotification[" + o + "]";
    }
}
