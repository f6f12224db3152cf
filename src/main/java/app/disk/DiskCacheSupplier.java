package app.disk;

import com.facebook.imagepipeline.core.DiskCachesStoreFactory;
import com.facebook.imagepipeline.core.DiskCachesStoreFactory$diskCachesStore$2$1;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 expects a LocalizedStrings owner and returns the app_name string. Any other kind expects
 * a DiskCachesStoreFactory. A mismatched owner throws ClassCastException.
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
                return DiskCachesStoreFactory$diskCachesStore$2$1.a((DiskCachesStoreFactory) this.owner);
        }
    }
}
