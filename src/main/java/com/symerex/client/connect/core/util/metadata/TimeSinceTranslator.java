package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.util.ServerClock;

/**
 * Implements the {@link Function2} interface for parsing 'days since'
 * temporal strings to human-readable strings.
 */

public final class TimeSinceTranslator implements TokenTranslationMaps.ContentDataTranslator {
  @Override
  public String apply(ContentData input) {
    String afterAirDate  = null;
    ContentData data = input;

    // The airing's start time is in seconds, to match the clock divided by 1000. A value of zero or less returns
    // null.
    if (data.getStartTime() > 0L) {
      // Whole days, truncated. 365 or more uses the large string. 60 to 364 gives months as
      // days/30 (200 days gives 6). 30 to 59 uses the single string and 2 to 29 the plural one. 1
      // or less, including negative values for a future timestamp, uses the one-day string.
      int days = (int) ((ServerClock.getInstance().getTimeMillis() / 1000L - data.getStartTime()) / 86400L);

      if (days >= 365) {
        afterAirDate = AppManager.instance.getResourceAccessor().
              getString((int) R.string.dvr_days_after_air_date_large, data.name);
      } else if (days >= 60) {
        afterAirDate = AppManager.instance.getResourceAccessor().
              getString((int) R.string.dvr_days_after_air_date_medium, days / 30, data.name);
      } else  if (days >= 30) {
        afterAirDate = AppManager.instance.getResourceAccessor().
              getString((int) R.string.dvr_days_after_air_date_single, data.name);
      } else if (days > 1) {
        afterAirDate = AppManager.instance.getResourceAccessor().
              getString((int) R.string.dvr_days_after_air_date_plural, days, data.name);
      } else {
        afterAirDate = AppManager.instance.getResourceAccessor().
              getString((int) R.string.dvr_one_day_after_air_date, data.name);
      }
    }

    return afterAirDate;
  }
}
