package app.recents;

import A0.l_2;

import com.symerex.client.personalization.objectbox.RecentsData;

import java.util.List;

import x0.s_2;

public final class RecentsIdFilter implements x9.b_2, l_2.a_2 {
    @Override
    public void invoke(Object obj) {
        ((s_2.c_2) obj).j0(recentIds);
    }

    /**
     * Accepts an item only when its id is in recentIds. contains on a List scans it linearly per
     * item.
     */
    @Override
    public boolean a(Object obj) {
        String id = ((RecentsData) obj).getId();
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
