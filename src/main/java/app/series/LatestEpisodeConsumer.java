/*
 * Receives the latest available episode and stores it on the owning SeriesContent as nextContent,
 * carrying over the current content's parentTitle. Case 0 stores it directly. Other caseIds first
 * narrow the data by the owner's pending items when entitlements are skipped.
 */
package app.series;

import io.reactivex.rxjava3.functions.Consumer;
import app.lineup.LineupUtils;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;

public final class LatestEpisodeConsumer implements Consumer {
  public final int caseId;
  public final SeriesContent owner;

  public LatestEpisodeConsumer(SeriesContent owner, int caseId) {
    this.owner = owner;
    this.caseId = caseId;
  }

  @Override
  public final void accept(Object o) {
    SeriesContent owner = this.owner;
    int caseId = this.caseId;
    ContentData data = (ContentData) o;
    switch (caseId) {
      case 0:
        {
          // A null result leaves the previous nextContent in place, so the log line below may
          // print the earlier value.
          if (data != null) {
            owner.nextContent = data;
            ContentData previous = owner.currentContent;
            if (previous != null) {
              // The parent title is copied only when the current content has one, so a null title
              // never overwrites the new episode's own value.
              String value = previous.parentTitle;
              if (value != null) {
                data.parentTitle = value;
              }
            }
          }
          LineupUtils.hasLinearOttContent(owner.nextContent);
          AppLogger.getInstance().debug("v", "Finished Loading latest available episode: " + owner.nextContent);
          return;
        }
      default:
        {
          if (owner.skipEntitlements) {
            ArrayList items = owner.getPendingItems();
            if (StringUtils.hasElements(items)) {
              // Filtering runs only when skipEntitlements is set and the pending list has
              // elements. It receives data before the null check below.
              ContentUtils.filterByIds(data, items);
            }
          }
          if (data != null) {
            owner.nextContent = data;
            ContentData previous = owner.currentContent;
            if (previous != null) {
              String value = previous.parentTitle;
              if (value != null) {
                data.parentTitle = value;
              }
            }
          }
          LineupUtils.hasLinearOttContent(owner.nextContent);
          AppLogger.getInstance().debug("v", "Finished Loading latest available episode: " + owner.nextContent);
          return;
        }
    }
  }
}
