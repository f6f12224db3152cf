package com.symerex.client.connect.core.login

import java.lang.reflect.Method

/**
 * The invocation handler of a credential manager proxy that has no implementation behind it:
 * Object's own methods answer for the proxy itself, every other call does nothing and returns
 * Unit (as AppExtensionInvoker's fan-out does). AppExtensionInvoker kind 0 is its only user.
 */
fun handleInvocation(proxy: Any, method: Method, args: Array<Any?>?): Any? =
    when (method.name) {
        "equals" -> proxy === args?.getOrNull(0)
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "ClientCredentialManager@" + Integer.toHexString(System.identityHashCode(proxy))
        else -> Unit
    }
