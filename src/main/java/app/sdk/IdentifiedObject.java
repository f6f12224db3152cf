/*
 * Contract for any object that reports a string id through getId.
 */
package app.sdk;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface IdentifiedObject {
    @KeepForSdk
    String getId();
}
