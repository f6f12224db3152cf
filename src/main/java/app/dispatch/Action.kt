package app.dispatch

import app.dispatch2.DispatchEvent

/** Something done for an element when a [DispatchEvent] reaches it. */
interface Action {
    fun accept(element: Any?, event: DispatchEvent)
}
