/*
 * Computes a feature flag's value in priority order. A non-null override wins, and a failing
 * enabled check forces false. Otherwise the flag takes the boolean stored under its key in the
 * loaded flags, or the default if the key is absent. The flags must be loaded first, even when an
 * override exists, or the call throws.
 */
package com.symerex.client.connect.core.featureflags

import androidx.activity.j_2

internal class FeatureFlagCalculatedValue(private val delegate: FeatureFlagPropertyDelegate) : Function0<Boolean> {
  override fun invoke(): Boolean {
    val featureFlags = j_2.l ?: throw IllegalStateException("FeatureFlags not initialized, make sure they are initialized in your application class")

    val overrideValue = delegate.overrideValue?.invoke()

    return if (overrideValue != null) {
      overrideValue
    } else {
      var isEnabled = true
      delegate.enabledCheck?.let {
        isEnabled = it.invoke()
      }

      if (!isEnabled) {
        return false
      }

      val featureFlagKey = delegate.key
      if (featureFlags.has(featureFlagKey)) {
        val jsonValue = featureFlags[featureFlagKey]
        jsonValue.asBoolean
      } else {
        delegate.defaultValue
      }
    }
  }
}
