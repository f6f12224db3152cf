/*
 * Returns a value that depends on type each time it is invoked. Type 0 creates a new EpgChannel on
 * every call. Type 1 passes a fixed resource id to LogHelper.checkInt and returns null. Any other
 * type returns ParentalControlEvent.buildPayload().
 */
package app.parental;

import app.functions.Callback2;
import app.resources.LogHelper;

import com.symerex.client.connect.core.log.event.browse.ParentalControlEvent;

public final class LazySupplier implements Callback2 {
    public final int type;

    public LazySupplier(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return new EpgChannel();
            case 1:
                LogHelper.checkInt(2132018641);
                return null;
            default:
                return ParentalControlEvent.buildPayload();
        }
    }
}
