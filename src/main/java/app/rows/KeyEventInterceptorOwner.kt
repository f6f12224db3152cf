package app.rows

/** A view that lets one [KeyEventInterceptor] see its key events first. */
interface KeyEventInterceptorOwner {

    /** Replaces the interceptor; null removes it. */
    fun setKeyEventInterceptor(keyEventInterceptor: KeyEventInterceptor?)
}
