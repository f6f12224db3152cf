/*
 * Defers one of two builds until get() runs. Case 0 queries upcoming program episodes for
 * SeriesSeasonProvider.loadSeasons and returns them filtered. Any other caseId creates an inline
 * live player media session. The three args are cast per case, so their meaning depends on caseId.
 */
package app.series;

import io.reactivex.rxjava3.core.Single;
import app.epg.ServiceHolder;
import io.reactivex.rxjava3.functions.Supplier;
import app.media.session3.MediaSessionFactory;

import android.app.Activity;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgDmaManager;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;

public final class DeferredEpisodeSupplier implements Supplier {
  public final int caseId;
  public final Object arg1;
  public final Object arg2;
  public final Object arg3;

  public DeferredEpisodeSupplier(Object arg1, Object arg2, Object arg3, int caseId) {
    this.caseId = caseId;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
  }

  @Override
  public final Object get() {
    switch (caseId) {
      case 0:
        {
          // loadSeasons passes the season number here, not a series id. It becomes
          // buildEpisodeQuery's season filter, and an empty value queries all seasons.
          String seriesId = (String) arg2;
          String profileId = (String) arg3;
          SeriesSeasonProvider provider = (SeriesSeasonProvider) arg1;
          ServiceHolder holder = provider.buildEpisodeQuery(seriesId, profileId);
          SearchRequest request = (SearchRequest) holder.value;
          // The query starts at the rounded current time and asks only for PROGRAM refs, unlike
          // RecentContentSupplier's week-back query for both VOD and PROGRAM.
          request.put("start_time", String.valueOf(TimeUtils.currentTimeRounded(5)), false);
          request.appendParam("ref_types", SearchRequest.RefType.PROGRAM.getValue());
          ArrayList episodes = provider.fetchEpisodes(holder);
          ArrayList filtered = new ArrayList();
          EpgDmaManager manager = AppManager.dependencies.getEpgDmaManager();
          for (ContentData data : (ArrayList<ContentData>) episodes) {
            // An episode is kept only if it is not restricted and the EPG DMA manager reports it
            // available. The check uses the provider's shared availability cache.
            if (!EpisodeRestrictions.isRestricted(data) && manager.isAvailable(data, provider.availabilityCache)) {
              filtered.add(data);
            }
          }
          return Single.just(filtered);
        }
      default:
        {
          MediaSessionType type = (MediaSessionType) arg3;
          // In the default case, arg1 is the Activity, arg2 is the player container and arg3 is
          // the session type.
          return MediaSessionFactory.create((Activity) arg1, (FrameLayout) arg2, "InlineLivePlayer", type);
        }
    }
  }
}
