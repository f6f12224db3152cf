package handlers

import guide.GuideRepository
import io.reactivex.rxjava3.functions.Function

/**
 * What a guide load's result becomes, chosen by [kind]. Kind 4 (app.alerts.EasAlertSupplier's else arm) keeps the
 * items loaded for the [argument] ids in the [source] repository's cache and passes them on.
 */
class GuideResultMapper(val kind: Int, val source: Any?, val argument: Any?) : Function<Any, Any> {

    override fun apply(result: Any): Any = when (kind) {
        4 -> {
            @Suppress("UNCHECKED_CAST")
            val items = result as List<Any?>
            @Suppress("UNCHECKED_CAST")
            (source as GuideRepository).store(argument as List<Any?>, items)
            items
        }
        else -> throw IllegalStateException("No guide result mapping of kind $kind")
    }
}
