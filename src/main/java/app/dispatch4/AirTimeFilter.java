/*
 * Rx predicate for catch-up items: an item passes only when its program start lies in [startFrom,
 * endBefore) and its suspension time is zero or at least minSuspensionTime, which DataSupplier
 * sets to the current time.
 */
package app.dispatch4;

import io.reactivex.rxjava3.functions.Predicate;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;

public final class AirTimeFilter implements Predicate {

    public final long startFrom;

    public final long endBefore;

    public final long minSuspensionTime;

    public AirTimeFilter(long startFrom, long endBefore, long minSuspensionTime) {
        this.startFrom = startFrom;
        this.endBefore = endBefore;
        this.minSuspensionTime = minSuspensionTime;
    }

    @Override
    public final boolean test(Object object) {
        ContentData data = (ContentData) object;
        ProgramData metadata = data.getProgramData();
        long suspension = metadata.suspension_time;
        long start = metadata.start_time;
        boolean inRange = this.startFrom <= start && start < this.endBefore;
        // Zero passes whatever the minimum is; with a minimum of 1000, the values 0 and 1500 pass
        // and 900 fails.
        return inRange && (suspension == 0 || suspension >= this.minSuspensionTime);
    }
}
