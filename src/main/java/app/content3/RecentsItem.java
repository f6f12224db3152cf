package app.content3;

import com.symerex.client.rest.data.RecentsListItem;

/**
 * Wrapper class for a Recently Watched item.
 */
public final class RecentsItem {

    public final RecentsListItem item;
    /**
     * Starts false for each new wrapper. Only callers set it.
     */
    public boolean updated = false;

    public RecentsItem(RecentsListItem item) {
        this.item = item;
    }
}
