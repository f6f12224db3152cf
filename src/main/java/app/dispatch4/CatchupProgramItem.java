/*
 * A leanback row that shares its pager's item adapter, so pages the pager loads appear in the row;
 * it also keeps the channel program used for logo and number.
 */
package app.dispatch4;

import androidx.leanback.widget.ListRow;

import com.symerex.client.connect.core.epg.Channel;

/**
 * View model for a catchup program.
 */
@SuppressWarnings("unused")
public final class CatchupProgramItem extends ListRow {
    public final Channel program;
    public final CatchupPager pager;

    public CatchupProgramItem(Channel program, int timeShiftOverrideSeconds, CatchupPager pager) {
        super(pager.items);
        this.program = program;
        this.pager = pager;
    }
}
