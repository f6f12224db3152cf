/*
 * Records one throwable as suppressed by another. On Android below API 19 it defers to the
 * superclass; otherwise, including off Android, it calls Throwable.addSuppressed.
 */
package app.throwable

import S9.a_2

internal open class ThrowableSuppressor: a_2() {

    override fun a(cause: Throwable, exception: Throwable) {

        sdkVersion {

            when (it) {
                true -> super.a(cause, exception)
                false -> cause.addSuppressed(exception)
            }
        }
    }

    // Passes true only when the SDK version is known and below 19
    private inline fun sdkVersion(action: (Boolean) -> Unit) {

        action.invoke(SdkVersion.sdkInt?.let { it < 19 } ?: false)
    }

    object SdkVersion {

        val sdkInt: Int? by lazy {

            // Reflection keeps this working where android.os.Build is absent; any Throwable, or a
            // non-Int field, yields null.
            val value = try { Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int } catch (error: Throwable) { null }

            // A zero or negative value counts as unknown, so the check is false and addSuppressed
            // is used. The lazy delegate performs this lookup once.
            return@lazy value?.let { if(it > 0) value else null }
        }
    }
}
