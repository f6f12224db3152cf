package playerevents

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each player event to the listeners registered at that moment, in registration order.
 * A listener may remove itself while an event is handed out.
 */
class PlayerEventDispatcher {

    private val listeners = CopyOnWriteArrayList<(PlayerEvent) -> Unit>()

    fun addListener(listener: (PlayerEvent) -> Unit) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: (PlayerEvent) -> Unit) {
        listeners.remove(listener)
    }

    fun dispatch(event: PlayerEvent) {
        for (listener in listeners) listener(event)
    }
}
