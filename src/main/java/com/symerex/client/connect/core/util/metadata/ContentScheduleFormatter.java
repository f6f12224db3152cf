/*
 * Produces one schedule-related display string for a ContentData item; the constructor's mode
 * chooses between series name, a scheduled recording's date with start and end times, two
 * season-and-episode forms, a short original air date, and the next upcoming start time.
 * TokenTranslationMaps registers one instance per mode under its token name. The two
 * season-and-episode modes call back into TokenTranslationMaps.formatSeasonEpisode, which in turn
 * resolves the season_num and episode_num tokens from that same map. Timestamps are epoch seconds:
 * they are scaled by 1000 for Date and compared with the server clock in seconds.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.TimeFormatter;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import app.disk.ValueProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * Implements the {@link Function2} interface for parsing metadata
 * text from content items and formatting with scheduling values.
 */
public final class ContentScheduleFormatter implements TokenTranslationMaps.ContentDataTranslator {

    /**
     * Fixed switch selector: 0 series name, 1 scheduled start/end, 2 season and episode, 3 the
     * accessibility form of season and episode, 4 original air date, and any other value the
     * upcoming start time.
     */
    public final int mode;

    /**
     * Constructs an instance.
     * @param mode One of several integer constants that indicate how text should be parsed.
     */
    public ContentScheduleFormatter(int mode) {
        this.mode = mode;
    }

    /**
     * Branches leave the result as "" when data is missing, with two exceptions. Modes 2 and 3
     * return null when the season or episode is missing, and mode 4 returns null when there is no
     * air date.
     */
    @Override
    public String apply(ContentData input) {
        String result = "";
        ContentData contentData = input;
        String formattedTime;
        String startDate;
        String airDateTime;
        String formatString;
        String userLocale;
        long originalAirDate;

        switch (mode) {
            case 0:
                // Series Name
                String episodeTitle = contentData.getSeriesName();
                // An empty or null series name leaves the result as an empty string.
                if (StringUtils.isNotEmpty(episodeTitle)) {
                    result = episodeTitle;
                }
                break;
            case 1:
                // Scheduled Date Start/End Time
                Pair time = RecordingUtils.getNextScheduledStartEndTime(contentData);
                // A start of zero or less means no scheduled recording and leaves the result
                // empty. Otherwise both start and end, in seconds, are formatted.
                if (((Long)time.getFirst()).longValue() > 0L) {
                    Date startDateTime = new Date(1000L * ((Long)time.getFirst()).longValue());
                    Date endDateTime = new Date(1000L * ((Long)time.getSecond()).longValue());

                    startDate = TimeUtils.formatDate("M/d", startDateTime);
                    // The start time is formatted with the flag false and the end time with the
                    // flag true. Together with the month/day date they fill the three slots of
                    // dvr_schedule_date_start_end_time.
                    formattedTime = TimeUtils.formatTime(startDateTime, false, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance());
                    airDateTime = TimeUtils.formatTime(endDateTime, true, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance());
                    result = AppManager.instance.getResourceAccessor().getString(R.string.dvr_schedule_date_start_end_time, startDate, formattedTime, airDateTime);
                }
                break;
            case 2:
                // Season and Episode Numbers
                result = TokenTranslationMaps.formatSeasonEpisode(R.string.dvr_season_and_episode, contentData);
                break;
            case 3:
                // Season and Episode Number Accessibility
                result = TokenTranslationMaps.formatSeasonEpisode(R.string.season_and_episode_accessibility, contentData);
                break;
            case 4:
                // Original Air Date: MM/DD
                originalAirDate = ContentUtils.getOriginalAirDate(contentData);
                // Long.MIN_VALUE means no air date and gives null. Otherwise the date is
                // month/day, or day/month for French, with no year and no leading zeros.
                if (originalAirDate != Long.MIN_VALUE) {
                    Date airDate = new Date(1000L * originalAirDate);
                    userLocale = new ValueProvider().getLanguageCode();

                    if (!userLocale.equals(Locale.FRENCH.getLanguage())) {
                        formatString = "M/d";
                    } else {
                        formatString = "d/M";
                    }

                    // Formatted in GMT rather than the device zone, the same way
                    // ContentAttributeFormatter formats the mmddyy token.
                    result = TimeUtils.format(formatString, airDate, TimeZone.getTimeZone("GMT"));
                } else {
                    result = null;
                }
                break;
            default:
                // Upcoming Start Time
                long scheduledTime = 0L;

                // For a shared_ref item (matched case-insensitively), the time comes from the
                // first upcoming program and stays 0 when that list has no items. Other items use
                // their own start time.
                if ("shared_ref".equalsIgnoreCase(contentData.refType)) {
                    ArrayList<ProgramData> upcomingPrograms = RecordingUtils.getUpcomingPrograms(contentData);
                    if (StringUtils.hasItems(upcomingPrograms)) {
                        ProgramData firstUpcoming = upcomingPrograms.get(0);
                        scheduledTime = firstUpcoming.start_time;
                    }
                } else {
                    scheduledTime = contentData.getStartTime();
                }

                // Only a nonzero time that is still in the future by the server clock is shown;
                // past, current or missing times give an empty string. For example, a start one
                // hour ahead becomes month/day plus time through dvr_schedule_date_time.
                if ((scheduledTime != 0L) && (scheduledTime > ServerClock.getInstance().getTimeMillis() / 1000L)) {
                    Date airTime = new Date(scheduledTime * 1000L);
                    String upcomingStartTime = TimeUtils.formatDate("M/d", airTime);
                    formattedTime = TimeUtils.formatTime(airTime, true, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance());
                    result = AppManager.instance.getResourceAccessor().getString(R.string.dvr_schedule_date_time, upcomingStartTime, formattedTime);
                } else {
                    result = "";
                }
                break;
        }

        return result;
    }
}
