/*
 * A property delegate that resolves a Boolean flag and caches it by name in FeatureFlagStore. A
 * cached value is returned at once, so override and gate run only on a cache miss. A value is
 * cached only if FeatureFlagStore's config is still the same object afterwards, so a reload during
 * the read does not leave a result from the old config behind.
 */
package featureflags

import kotlin.reflect.KProperty

class FeatureFlag(
    val name: String,
    val defaultValue: Boolean,
    val gate: (() -> Boolean)? = null,
    val override: (() -> Boolean?)? = null,
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        FeatureFlagStore.cache[name]?.let { return it }
        // Throws IllegalStateException if FeatureFlagStore.loadFlags has not run yet.
        val flags = checkNotNull(FeatureFlagStore.config) { "FeatureFlags not initialized, make sure they are initialized in your application class" }
        // A non-null override wins; otherwise a failing gate disables the flag before the config is consulted.
        val value = override?.invoke() ?: when {
            gate != null && !gate.invoke() -> false
            flags.has(name) -> flags[name].asBoolean
            else -> defaultValue
        }
        FeatureFlagStore.cache[name] = value
        // A reference check, so a loadFlags call that swapped the config while this value was
        // computed causes the entry to be dropped and recomputed on the next read.
        if (FeatureFlagStore.config !== flags) FeatureFlagStore.cache.remove(name)
        return value
    }
}
