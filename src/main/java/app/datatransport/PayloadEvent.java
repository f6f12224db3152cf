/*
 * Concrete Event that carries a required payload and a priority but no code, so getCode always
 * returns null.
 */
package app.datatransport;

import com.google.android.datatransport.Priority;

public final class PayloadEvent<T> extends Event<T> {
    public final T payload;
    public final Priority priority;

    public PayloadEvent(Object payload, Priority priority) {
        // Only the payload is checked for null here; the priority is stored as given.
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = (T) payload;
        this.priority = priority;
    }

    @Override
    public final Integer getCode() {
        return null;
    }

    @Override
    public final T getPayload() {
        return this.payload;
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Event)) {
            return false;
        }
        Event event = (Event) other;
        // Any Event counts as equal, not only a PayloadEvent, as long as its code is null and its
        // payload and priority are equal to these.
        return event.getCode() == null && this.payload.equals(event.getPayload()) && this.priority.equals(event.getPriority());
    }

    @Override
    public final int hashCode() {
        // The code is left out of the hash, since equals only accepts null codes; the payload and
        // priority hashes are mixed with a multiplier.
        return ((1000003 * 1000003 ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public final String toString() {
        return "Event{code=" + ((Object) null) + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
