package app.dispatch2

/**
 * The event a module visit carries to the [app.dispatch.Action] run for each element
 * (MultiTypeHandler.visitModule takes it as the visit's data).
 */
interface DispatchEvent
