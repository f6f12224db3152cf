package easteregg

import tester.TesterSettings

/**
 * The hidden tester overrides of the user's location, in-home state and ad zone: each reads the
 * value a tester stored, or null when tester settings are off or nothing is stored.
 */
object EasterEgg {
    open class Override(private val key: String) {
        fun read(): String? = if (TesterSettings.enabled) TesterSettings.store.getString(key) else null
    }

    object Location : Override("easter_egg_location")

    object InHome : Override("easter_egg_in_home")

    object AdZone : Override("easter_egg_ad_zone")
}
