/*
 * Supplies the Single that PlaybackChain passes, through its static field, to ParentalControl.
 */
package app.content2;

import android.app.Activity;

import io.reactivex.rxjava3.internal.operators.single.SingleCreate;

public interface PlaybackFactory {
    SingleCreate createSingle(Activity activity, String eventType);
}
