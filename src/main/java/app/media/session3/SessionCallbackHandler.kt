package app.media.session3

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * Behind a session's callback proxy: each call goes to every SessionCallback registered with the
 * session, in the order they were added. Object's own methods answer for the proxy itself.
 */
class SessionCallbackHandler(val session: PlaybackSession) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        if (method.declaringClass == Any::class.java) {
            return when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> "SessionCallbackProxy(" + session + ")"
            }
        }
        val arguments = args ?: emptyArray()
        for (callback in session.callbacks) {
            method.invoke(callback, *arguments)
        }
        return null
    }
}
