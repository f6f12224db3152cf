package app.keys

import app.pool.Poolable

/** A reusable key of a pool: new ones come from the pool's createHolder when none is free. */
interface PoolKey : Poolable
