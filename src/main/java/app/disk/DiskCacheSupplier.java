package app.disk;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 expects a LocalizedStrings owner and returns the app_name string. A mismatched owner throws
 * ClassCastException.
 */
public final class DiskCacheSupplier implements Function0<Object> {
    public final int kind;
    public final Object owner;

    public DiskCacheSupplier(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((LocalizedStrings) this.owner).lookupString("app_name");
            default:
                throw new IllegalStateException("No supplier of kind " + this.kind);
        }
    }
}
