/*
 * Abstract event with an optional Integer code, a typed payload and a Priority.
 */
package app.datatransport;

import com.google.android.datatransport.Priority;

public abstract class Event<T> {
    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();
}
