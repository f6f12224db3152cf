package app.pool

/** An object that a pool keeps for reuse once it is released (CardBinder.pushRecycled). */
interface Poolable
