/*
 * Serves as the InvocationHandler for dynamic proxies, with kind choosing the behaviour. Kind 0
 * hands the proxy, method and arguments to ClientCredentialManagerKt.handleInvocation and returns
 * its result. Any other kind replays the call on each AppExtension in
 * ExtensionRegistry.extensions, in that set's iteration order, and ignores their return values.
 */
package com.symerex.client.connect.core.login;

import kotlin.Unit;

import com.symerex.client.connect.core.extensions.AppExtension;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;

import app.extensions.ExtensionRegistry;

public final class AppExtensionInvoker implements InvocationHandler {
    public final int kind;

    public AppExtensionInvoker(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        switch (kind) {
            case 0:
                return ClientCredentialManagerKt.handleInvocation(proxy, method, args);
            default:
                // Forwards the call to every registered extension
                for (AppExtension appExtension : (LinkedHashSet<AppExtension>) ExtensionRegistry.extensions) {
                    if (args != null) {
                        // Each extension gets its own copy of the argument array, so an extension
                        // that replaces array elements does not change what the next extension
                        // receives.
                        method.invoke(appExtension, Arrays.copyOf(args, args.length));
                    } else {
                        // A null args array means a no-argument method; Method.invoke treats a
                        // null argument array as empty.
                        method.invoke(appExtension, null);
                    }
                }
                // Unit is returned whatever the extensions return. An exception thrown by one
                // extension propagates out of the loop and skips the extensions after it.
                return Unit.INSTANCE;
        }
    }
}
