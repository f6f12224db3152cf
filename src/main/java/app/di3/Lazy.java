/*
 * Memoizes a provider's result with double-checked locking, so the delegate's first successful
 * result serves every later get call.
 */
package app.di3;

/**
 * Provider that obtains its value from a delegate once and caches it.
 */
public final class Lazy<T> implements com.google.firebase.inject.Provider<T> {
    public static final Object UNINITIALIZED = new Object();
    public volatile com.google.firebase.inject.Provider<T> provider;
    public volatile Object value = UNINITIALIZED;

    public Lazy(com.google.firebase.inject.Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        Object res = value;
        if (res == UNINITIALIZED) {
            synchronized (this) {
                res = value;
                if (res == UNINITIALIZED) {
                    // The provider is dropped once its value is cached. If get throws, value stays
                    // UNINITIALIZED and the next call retries. A null result is cached too.
                    value = res = provider.get();
                    provider = null;
                }
            }
        }
        return (T) res;
    }
}
