package app.recents;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

import com.symerex.client.personalization.objectbox.RecentsData;

import io.objectbox.query.QueryFilter;

import java.util.List;


public final class RecentsIdFilter implements QueryFilter<RecentsData>, ListenerSet.Event {
    @Override
    public void invoke(Object obj) {
        ((Player.Listener) obj).onCues(recentIds);
    }

    /**
     * Accepts an item only when its ref type is in recentIds (the query's type filters, e.g. vod, program). contains on a List scans it linearly per
     * item.
     */
    @Override
    public boolean keep(RecentsData obj) {
        String id = ((RecentsData) obj).ref_type;
        return recentIds.contains(id);
    }

    public final List recentIds;

    /**
     * The caller's list is kept without copying, so later changes to it change what is accepted.
     */
    public RecentsIdFilter(List recentIds) {
        this.recentIds = recentIds;
    }
}
