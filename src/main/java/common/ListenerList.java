package common;

/** A list of listeners that an event is sent to, one listener at a time (app.dispatch4.DispatchAdapter is one event). */
public final class ListenerList {
    private ListenerList() {
    }

    /** What is done with each listener of the list when the event is sent. */
    public interface Event {
        void invoke(Object listener);
    }
}
