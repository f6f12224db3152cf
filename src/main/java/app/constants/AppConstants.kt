/*
 * Exposes one shared constant, zero, as a static field for Java callers.
 */
package app.constants

import java.util.LinkedHashMap

object AppConstants {

    @JvmField
    val DEFAULT_VALUE = 0

    init {
        LinkedHashMap<Any, Any>()
    }
}
