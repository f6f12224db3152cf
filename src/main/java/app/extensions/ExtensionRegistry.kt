/*
 * Exposes one AppExtension built as a dynamic proxy, so every call on it is handled by an
 * AppExtensionInvoker, alongside an insertion-ordered, duplicate-free set of extensions.
 */
package app.extensions

import com.symerex.client.connect.core.extensions.AppExtension
import com.symerex.client.connect.core.login.AppExtensionInvoker
import java.lang.reflect.Proxy

object ExtensionRegistry{

    val extension : AppExtension
    @JvmField
    val extensions = LinkedHashSet<AppExtension>()

    init {
        this.extension = Proxy.newProxyInstance(
                AppExtension::class.java.getClassLoader(),
                Array<Class<*>>(1, { AppExtension::class.java }),
                AppExtensionInvoker(1))as AppExtension
    }
}
