package guide

/**
 * Guide items by id, in front of the call that loads them ([loader]: one item for each id, in the same order).
 * app.alerts.EasAlertSupplier's else arm asks it for the items of a list of ids: from the cache when every id is
 * there, else all of them loaded again off the main thread (callbacks.GuideCreator kind 9) and kept
 * (handlers.GuideResultMapper kind 4).
 */
class GuideRepository(private val loader: (List<Any?>) -> List<Any?>) {

    private val cache = HashMap<Any?, Any?>()

    /** The cached items of [ids], in their order; the ids not cached are left out. */
    @Synchronized
    fun getCached(ids: List<Any?>): List<Any?> = ids.filter { cache.containsKey(it) }.map { cache[it] }

    /** Loads the items of [ids]. */
    fun load(ids: List<Any?>): List<Any?> = loader(ids)

    /** Keeps each loaded item under its id. */
    @Synchronized
    fun store(ids: List<Any?>, items: List<Any?>) {
        for ((id, item) in ids.zip(items)) {
            cache[id] = item
        }
    }
}
