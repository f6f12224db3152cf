package holder;

/** Holds one value (app.dispatch4.DispatchAdapter kind 21 unwraps it). */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
