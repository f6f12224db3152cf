/*
 * Runnable whose branch picks one of three jobs. Branch 0 restores a remembered item position in a
 * guide row, branch 1 writes a formatted time into a TextView, and any other value maps a seek
 * position to a thumbnail index and asks the prefetcher for thumbnails around it. payload is cast
 * per branch, and position is the row index, the time or the seek position.
 */
package app.dispatch4;

import android.widget.TextView;

import app.thumbnails.PollingThumbnailPrefetcher;

import com.symerex.client.util.TimeUtils;
import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.SeekPositionListener;

import java.util.HashMap;

public final class UiTask implements Runnable {

    public final int branch;
    public final int position;
    public final Object payload;

    public UiTask(Object payload, int position, int branch) {
        this.branch = branch;
        this.payload = payload;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.branch) {
            case 0: {
                EpgGuideFragment.SelectionState selectionState = (EpgGuideFragment.SelectionState) this.payload;
                EpgGuideFragment epgGuideFragment = selectionState.fragment;
                CatchupPresenter.ViewHolder rowViewHolder = (CatchupPresenter.ViewHolder) epgGuideFragment.getRowViewHolder(this.position);
                if (rowViewHolder != null) {
                    int position = epgGuideFragment.pendingRowPosition;
                    rowViewHolder.getGridView().setSelectedPosition(position);
                }
                // Cleared even when the row has no view holder, so a remembered position is
                // applied at most once.
                epgGuideFragment.pendingRowPosition = -1;
                break;
            }
            case 1: {
                String text = TimeUtils.formatTime(this.position);
                ((TextView) this.payload).setText(text);
                break;
            }
            default: {
                SeekPositionListener positionListener = (SeekPositionListener) this.payload;
                int currentPosition = this.position;
                MobiVisualSeek seek = positionListener.prefetcher.seek;
                seek.getClass();
                HashMap<MobiVisualSeek.ITEM, Object> map = new HashMap<>();

                int timePosition;

                if (seek.mode.equals("vod")) {
                    // VOD positions round down to a multiple of vodInterval; for example, position
                    // 37 with an interval of 10 gives 30.
                    timePosition = seek.vodInterval * (currentPosition / seek.vodInterval);
                } else {
                    // Live, catch-up and recording positions inside [0, duration] are shifted by
                    // startOffset and divided by 1000; for example, 5000 with an offset of 2000
                    // gives 7. Other modes and out-of-range positions pass through unchanged.
                    if (!seek.mode.equals("live") && !seek.mode.equals("catchup") && !seek.mode.equals("recordings") || currentPosition < 0 || currentPosition > seek.duration) {
                        timePosition = currentPosition;
                    } else {
                        timePosition = Long.valueOf((currentPosition + seek.startOffset) / 1000).intValue();
                    }
                }
                int currentThumbnailIndex = seek.indexForTime(timePosition);
                // Only an index past lastIndex, with thumbnail times known, is reported with its
                // time and an empty thumbnail slot; anything else reports index 0 and time 0.
                if (!seek.thumbnailTimes.isEmpty() && currentThumbnailIndex > seek.lastIndex) {
                    Integer displayTime = (Integer) seek.thumbnailTimes.get(currentThumbnailIndex);
                    displayTime.getClass();
                    map.put(MobiVisualSeek.ITEM.Index, currentThumbnailIndex);
                    map.put(MobiVisualSeek.ITEM.Time, displayTime);
                    map.put(MobiVisualSeek.ITEM.Thumbnail, null);
                } else {
                    map.put(MobiVisualSeek.ITEM.Index, 0);
                    map.put(MobiVisualSeek.ITEM.Time, 0);
                }

                if (positionListener.prefetcher.seek.mode.equalsIgnoreCase("vod")) {
                    int index = (Integer) map.get(MobiVisualSeek.ITEM.Index);
                    int startRange = PollingThumbnailPrefetcher.rangeStart(positionListener.prefetcher, index);
                    int endRange = PollingThumbnailPrefetcher.rangeEnd(positionListener.prefetcher, index);

                    PollingThumbnailPrefetcher prefetcher = positionListener.prefetcher;
                    int divider = 1;
                    MobiVisualSeek currentSeek = prefetcher.seek;
                    if (currentSeek != null && currentSeek.mode.equalsIgnoreCase("vod")) {
                        divider = 10;
                    }
                    // The divider is always 10 here, since this branch runs only in VOD mode. The
                    // step is a tenth of the range rounded down to a multiple of thumbnailInterval
                    // and never below it: a range of 600 with an interval of 20 gives 60, and a
                    // range of 100 gives 20.
                    int interval = (endRange - startRange) / divider;
                    int repetitions = interval / prefetcher.thumbnailInterval;
                    interval = repetitions != 0 ? repetitions * prefetcher.thumbnailInterval : prefetcher.thumbnailInterval;
                    prefetcher.prefetch(startRange, endRange, interval);
                } else {
                    // Outside VOD, the prefetcher's thumbnail list is read under its shared lock,
                    // and nothing is prefetched until the first thumbnail exists.
                    synchronized (PollingThumbnailPrefetcher.LOCK) {
                        if (positionListener.prefetcher.hasThumbnail(0)) {
                            int offset = currentPosition - positionListener.prefetcher.thumbnails.get(0).time;
                            PollingThumbnailPrefetcher prefetcher = positionListener.prefetcher;
                            // The index counts whole intervals since the first thumbnail's time;
                            // an offset of 95 with an interval of 20 gives index 4. A negative
                            // offset rounds toward zero.
                            int index = (offset - offset % prefetcher.thumbnailInterval) / prefetcher.thumbnailInterval;
                            int startRange = PollingThumbnailPrefetcher.rangeStart(prefetcher, index);
                            int endRange = PollingThumbnailPrefetcher.rangeEnd(positionListener.prefetcher, index);
                            positionListener.prefetcher.prefetch(startRange, endRange, 1);
                        }
                    }
                }
            }
        }
    }
}
