/*
 * Maps one reactive result to a value chosen by mode. Mode 1 turns an episode list into a single
 * episode, mode 0 turns a search page into its first item, and any other mode merges profile
 * settings for the series. SeriesContent.loadFirstEpisode uses mode 0 on the series search
 * response.
 */
package app.series;

import app.content.ContentAvailability;
import app.search.SearchPage;
import app.sort.OrderComparator;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.settings.ProfileSettings;
import com.symerex.client.util.StringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ContentMapper implements io.reactivex.rxjava3.functions.Function {
   /**
    * Selects the branch in apply; any value other than 0 or 1 goes to the settings merge.
    */
   public final int mode;
   public final String seriesId;

   public ContentMapper(String seriesId, int mode) {
      this.mode = mode;
      this.seriesId = seriesId;
   }

   @Override
   public final Object apply(Object input) {
      Object result;
      switch(this.mode) {
      case 1:
         List episodes = (List)input;
         if (StringUtils.isEmptyList(episodes)) {
            throw new IllegalStateException("No episodes available for series: " + this.seriesId);
         }

         // Sorts the caller's list in place, so the list passed in is reordered too.
         Collections.sort(episodes, new OrderComparator(0));
         Iterator iterator = episodes.iterator();

         // Prefer the first available episode, otherwise the first one in order
         while(iterator.hasNext()) {
            result = (ContentData)iterator.next();
            if (ContentAvailability.isAvailable((ContentData)result)) {
               return result;
            }
         }

         // Reached only when no episode is available; the check above guarantees the list is
         // non-empty.
         result = (ContentData)episodes.get(0);
         return result;
      case 0:
         SearchPage page = (SearchPage)input;
         if (!StringUtils.hasItems(page.items)) {
            throw new IllegalStateException("No Series available for series id: " + this.seriesId);
         }

         result = (ContentData)page.items.get(0);
         return result;
      default:
         result = ProfileManager.mergeSettings(this.seriesId, (ProfileSettings)input);
         return result;
      }
   }
}
