/*
 * Applies a newly loaded channel list to the guide's program rows. It diffs the owning data
 * source's programBuffer against the new channels, trims programs that ended before the timeline
 * start, then notifies adapters: first those of rows attached to the content view, then cached
 * adapters for channels whose diff was not used. Nothing happens when programBuffer is null, and
 * no adapter is notified when the holder's target is null. It calls RecyclerView adapter
 * notifications, which Android requires on the main thread.
 */
package com.symerex.client.connect.core.epg;

import androidx.recyclerview.widget.RecyclerView;

import layout.ProgramRowLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class DiffUpdateTask implements Runnable
{
    public final DebouncedDataSource.ViewportListenerHolder listenerHolder;
    public final ArrayList channels;

    public DiffUpdateTask(DebouncedDataSource.ViewportListenerHolder listener, ArrayList aChannels) {
        this.listenerHolder = listener;
        this.channels = aChannels;
    }

    @Override
    public final void run() {

        DebouncedDataSource outer = this.listenerHolder.outer;

        if (outer.programBuffer == null) {
            return;
        }

        // Diffs are keyed by channel id; each one is removed when an attached row uses it, so the
        // second loop sees only the channels left over.
        HashMap<String, EpgUtils.ProgramBlockDiff> diffs = EpgUtils.computeDiffs(outer.programBuffer, this.channels);

        // Drop the leading programs that ended before the start of the timeline
        for (final ChannelInfo channelInfo : outer.programBuffer) {
            // The loop stops at the first program still running at the timeline start: with a
            // start of 1000 and programs ending at 900, 1000 and 1200, the first two are removed.
            for (final Iterator itr = channelInfo.programs.iterator(); itr.hasNext(); ) {
                final EpgSeriesEntry program = (EpgSeriesEntry) itr.next();
                if (program.airing.endTime <= outer.timeline.startTime) {
                    itr.remove();
                } else {
                    break;
                }
            }
        }

        SessionState target = this.listenerHolder.target;
        if (target != null) {
            EpgFragment epgFragment = (EpgFragment) target.value;
            EpgContentView contentView = (EpgContentView) epgFragment.contentView;

            for (int index = 0; index < contentView.getChildCount(); index++) {
                final EpgChannelAdapter.ChannelRowViewHolder viewHolder = (EpgChannelAdapter.ChannelRowViewHolder)
                        contentView.getChildViewHolder(contentView.getChildAt(index));

                RecyclerView recyclerView = viewHolder.programList;

                EpgProgramAdapter adapter = (EpgProgramAdapter) recyclerView.getAdapter();

                // remove rather than get, so the loop over unattached rows does not notify this
                // channel a second time.
                EpgUtils.ProgramBlockDiff diff = diffs.remove(viewHolder.channel.id);
                if (diff != null && adapter != null) {
                    // Remove-then-insert of the changed range: rangeStart 2, itemCount 3 and
                    // resultSize 4 replace items 2 to 4 with four items at 2 to 5.
                    adapter.notifyItemRangeRemoved(diff.rangeStart, diff.itemCount);
                    adapter.notifyItemRangeInserted(diff.rangeStart, diff.resultSize);
                    ProgramRowLayoutManager layoutManager = (ProgramRowLayoutManager) recyclerView.getLayoutManager();
                    // Flags the attached row's layout manager so the row lays out again for the
                    // new items.
                    layoutManager.forceRelayout = true;
                }
            }

            // Apply the remaining diffs to rows that are not attached
            for (String channelId : diffs.keySet()) {
                EpgUtils.ProgramBlockDiff diff = diffs.get(channelId);
                // Adapters of rows not on screen are looked up by channel id; channels without a
                // cached adapter are skipped.
                EpgProgramAdapter adapter = (EpgProgramAdapter) contentView.adapterCache.adapters.get(channelId);
                if (adapter != null && diff != null) {
                    adapter.notifyItemRangeRemoved(diff.rangeStart, diff.itemCount);
                    adapter.notifyItemRangeInserted(diff.rangeStart, diff.resultSize);
                }
            }
        }
    }
}
