/*
 * Each call, made from Observable.defer, builds a one-item Observable of the current time in
 * seconds.
 */
package app.dispatch4;

import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Supplier;

public final class CurrentTimeSupplier implements Supplier {
    @Override
    public final Object get() {
        return Observable.just(Long.valueOf(TimeUtils.currentTimeSeconds()));
    }
}
