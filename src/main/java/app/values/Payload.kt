package app.values

/** A value a card binder can transform before it is bound (CardBinder.transform). */
interface Payload
