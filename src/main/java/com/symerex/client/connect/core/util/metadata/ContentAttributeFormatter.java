/*
 * Turns one ContentData item into one display string, and the integer mode given at construction
 * picks which attribute is built: provider, next scheduled recording date and time, channel
 * number, media aspect ratio, original air date, or an airing's start time or minutes-left notice.
 * TokenTranslationMaps registers one instance per mode under a token name, and TokenResolver or
 * formatContentToken call apply when that token is resolved. Times read from the content are epoch
 * seconds: they are multiplied by 1000 to build a Date, and the server clock is divided by 1000 to
 * compare with them. When the data is missing, the result is mostly an empty string, but the air
 * date and aspect ratio modes can return null.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.TimeFormatter;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import app.di2.AppComponent;
import app.disk.ValueProvider;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * Implements the {@link Function2} interface for parsing text-based
 * attributes from content objects.
 */
public final class ContentAttributeFormatter implements TokenTranslationMaps.ContentDataTranslator {

    /**
     * Selects the switch branch in apply: 0 provider, 1 scheduled date and time, 2 channel number,
     * 3 aspect ratio, 4 original air date, and any other value the airing start time. It is final,
     * so an instance always formats the same attribute.
     */
    public final int mode;

    /**
     * Constructs an instance.
     * @param mode One of several integer constants that indicate how text should be parsed.
     */
    public ContentAttributeFormatter(int mode) {
        this.mode = mode;
    }

    /**
     * Each branch starts from an empty result. Branches that copy a field (provider, aspect ratio)
     * return whatever that field holds, and mode 4 returns null when there is no air date.
     */
    @Override
    public String apply(ContentData input) {
        String result = "";
        ContentData contentData = input;
        String formattedTime;
        String startDate;
        String upcomingStartTime;
        String userLocale;
        String formatString;
        long originalAirDate;

        switch (mode) {
            // Only EXTERNAL items that have a tile get a provider; any other type, or a missing
            // tile, leaves the result empty.
            case 0:
                // Channel Provider
                if (ContentData.Type.EXTERNAL == contentData.type) {
                    Tile tile = contentData.tile;
                    if (tile != null) {
                        result = tile.getExtendedProperty("provider");
                    }
                }
                break;
            case 1:
                // Scheduled Date Time
                Pair time = RecordingUtils.getNextScheduledStartEndTime(contentData);
                // The pair holds start and end in seconds and only the start is used here. A start
                // of zero or less means nothing is scheduled, so the result stays empty.
                if (((Long)time.getFirst()).longValue() > 0L) {
                    Date startDateTime = new Date(1000L * ((Long)time.getFirst()).longValue());
                    startDate = TimeUtils.formatDate("M/d", startDateTime);
                    formattedTime = TimeUtils.formatTime(startDateTime, true, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance());
                    // The month/day date without leading zeros and the time, following the
                    // device's 24-hour setting, fill the two slots of dvr_schedule_date_time.
                    result = AppManager.instance.getResourceAccessor().getString(R.string.dvr_schedule_date_time, startDate, formattedTime);
                }
                break;
            // A number is produced only when the channel-numbers feature flag is on and the item
            // is a CHANNEL; otherwise the result stays empty.
            case 2:
                // Channel Number
                if (FeatureFlags.isChannelNumbersEnabled()) {
                    if (contentData.type == ContentData.Type.CHANNEL) {
                        long channelNumberLiveTV;

                        Channel channel = com.symerex.client.connect.core.epg.ContentChannels.getChannel(contentData);

                        // The EPG channel's number wins, the tile's channel_number is the
                        // fallback, and 0 stands for no number from either source.
                        if (channel != null) {
                            channelNumberLiveTV = channel.number;
                        }else {
                            Tile tile = contentData.tile;

                            if (tile != null)
                                channelNumberLiveTV = tile.channel_number;
                            else
                                channelNumberLiveTV = 0;
                        }

                        // Only positive numbers are shown, so a number of 0 gives an empty string
                        // rather than "0".
                        if (channelNumberLiveTV > 0) {
                            result = String.valueOf(channelNumberLiveTV);
                        }
                    }
                }
                break;
            case 3:
                // Media aspect ratio
                if (contentData.hasMediaInfo()) {
                    // Media info on the item takes priority over the program and channel lookups
                    // below.
                    result = contentData.mediaInfo.media_aspect_ratio;
                } else {
                    ProgramData programData = contentData.program;
                    if (programData != null) {
                        result = programData.media_aspect_ratio;

                        // When the program has no aspect ratio, the channel it airs on is fetched
                        // from the EPG repository by channel_id and that channel's ratio is used.
                        // If the channel is not found, the program's empty or null value is
                        // returned.
                        if (StringUtils.isEmpty(result)) {
                            Channel channel = ((AppComponent) AppManager.dependencyProvider.component).getEpgRepository()
                                    .getChannel(programData.channel_id);

                            if (channel != null) {
                                result = channel.mediaAspectRatio;
                            }
                        }
                    }
                }
                break;
            case 4:
                // Original Air Date: MM/DD/YY
                originalAirDate = ContentUtils.getOriginalAirDate(contentData);
                // Long.MIN_VALUE is treated as no air date, and that case returns null rather than
                // an empty string.
                if (originalAirDate != Long.MIN_VALUE) {
                    Date airDate = new Date(1000L * originalAirDate);
                    userLocale = new ValueProvider().getLanguageCode();

                    // Only the French language code switches to day-first dd/MM/yy; every other
                    // language uses TimeUtils.DEFAULT_FORMAT.
                    if (!userLocale.equals(Locale.FRENCH.getLanguage())) {
                        formatString = TimeUtils.DEFAULT_FORMAT;
                    } else {
                        formatString = "dd/MM/yy";
                    }

                    // Formatting uses the GMT zone, not the device's zone, so the printed day is
                    // the timestamp's UTC calendar day.
                    result = TimeUtils.format(formatString, airDate, TimeZone.getTimeZone("GMT"));
                } else {
                    result = null;
                }
                break;
            default:
                // EPG Start Time
                Date airTime;
                long nowMillis;
                // Default branch, reached by mode 5 from the token map. Both times are epoch
                // seconds, and if either is 0 there is no airing window, so the result stays
                // empty.
                long startTime = contentData.getStartTime();
                long endTime = contentData.getEndTime();
                if ((startTime == 0) || (endTime == 0)) {
                    break;
                } else {
                    // Server-clock milliseconds are cut to seconds so they compare directly with
                    // the airing bounds.
                    nowMillis = ServerClock.getInstance().getTimeMillis() / 1000L;
                }

                // Both ends are inclusive: an airing that starts or ends in this very second still
                // counts as on now.
                if ((startTime <= nowMillis) && (nowMillis <= endTime)) {
                    // Whole minutes left, rounded down but never below 1. For example, 150 seconds
                    // left gives 2, and 30 seconds gives 0, which is raised to 1.
                    long remainingMinutes = Math.max(1L, (endTime - nowMillis) / 60L);
                    result = AppManager.instance.getResourceAccessor().getString(R.string.epg_minutes_left, remainingMinutes);
                } else if (startTime > nowMillis) {
                    // A future airing shows its month/day and time through dvr_airing_date_time.
                    // An airing that is already over fails both tests and returns an empty string.
                    airTime = new Date(startTime * 1000L);
                    upcomingStartTime = TimeUtils.formatDate("M/d", airTime);
                    formattedTime = TimeUtils.formatTime(airTime, true, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance());
                    result = AppManager.instance.getResourceAccessor().getString(R.string.dvr_airing_date_time, upcomingStartTime, formattedTime);
                }
                break;
        }

        return result;
    }
}
