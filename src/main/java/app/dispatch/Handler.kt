package app.dispatch

/**
 * A visitor over module elements: [visitModule] takes an element and the visit's data and
 * returns what the visit gives back for it (MultiTypeHandler hands the element to an [Action]
 * and returns it unchanged).
 */
interface Handler {
    fun visitModule(element: Any?, data: Any?): Any?
}
