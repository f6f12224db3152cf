/*
 * Forwards every lifecycle call (initialize, start, stop, release) unchanged to one AppExtension,
 * the one held by ExtensionRegistry.extension.
 */
package com.symerex.client.connect.core.extensions

import android.content.Context
import app.extensions.ExtensionRegistry

object AppExtensionRegistry : AppExtension {
    /**
     * The delegate is read once, when this object is first used; later changes to the registry are
     * not seen.
     */
    private val delegate:AppExtension = ExtensionRegistry.extension

    override fun initialize(context:Context) {
        delegate.initialize(context)
    }

    override fun start(context:Context) {
        delegate.start(context)
    }
    override fun stop(context:Context) {
        delegate.stop(context)
    }

    override fun release(context:Context) {
        delegate.release(context)
    }

    /** [initialize], under the name an activity registers itself by; [release] undoes it. */
    fun register(context: Context) = initialize(context)
}
