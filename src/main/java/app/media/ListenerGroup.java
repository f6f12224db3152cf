package app.media;

/**
 * A group of media listeners that events are sent to one listener at a time.
 */
public interface ListenerGroup {

    /** One event, sent to each listener of the group in turn. */
    interface Event {
        void invoke(Object listener);
    }
}
