/*
 * Turns one ContentData into a single display string, with the field fixed at construction by an
 * integer mode. Mode 0 gives the year, 1 the duration, 2 a bracketed language code, 3 the year
 * with a date fallback, 4 the genre list, and any other value an upcoming airing's date and time
 * range. Every case tries VOD data first and then walks series, program, tile and shared reference
 * in its own order, taking the first source present. An earlier source that is present but sparse
 * therefore wins over a fuller later one. Depending on the case, a miss yields "" or null.
 */
package com.symerex.client.connect.core.util.metadata;

import app.guide.AppUtils;
import app.text.StringConcat;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.TimeFormatter;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state besides the final mode, so a call depends only on its argument, the static
 * services it reads and, for the airing case, the server clock.
 */
public final class ContentFieldMapper2 implements TokenTranslationMaps.ContentDataTranslator {

    /**
     * Picks the switch case in apply: 0 to 4 name a field, and every other value, negative
     * included, falls through to the airing-time case.
     */
    public final int mode;

    public ContentFieldMapper2(int mode) {
        this.mode = mode;
    }

    /**
     * Reads contentData's fields directly in every case, so the argument must be non-null; no case
     * changes it.
     */
    @Override
    public final String apply(ContentData contentData) {
        // Starting result that case 0, case 2's tag path and the airing case return unchanged when
        // nothing matches.
        String str = "";
        int i = this.mode;
        switch (i) {
            case 0: // year
                int year = TokenTranslationMaps.ContentTokenMap.id;

                // VOD takes priority: when vod is present no other source is consulted, even if
                // its year is empty, so the result then stays "".
                VideoOnDemandData videoOnDemandData = contentData.vod;
                if (videoOnDemandData != null) {
                    String vodYear = videoOnDemandData.year;
                    if (StringUtils.isNotEmpty(vodYear)) {
                       str = vodYear;
                    }
                } else {
                    // Without VOD, the first present of program, shared reference and tile
                    // supplies its year as is, with no emptiness check, so a null year there comes
                    // back as null.
                    ProgramData programData = contentData.program;
                    if (programData != null) {
                        str = programData.year;
                    } else {
                        SharedRefBaseObject sharedRefBaseObject = contentData.sharedRef;
                        if (sharedRefBaseObject != null) {
                            str = sharedRefBaseObject.year;
                        } else {
                            Tile tile = contentData.tile;
                            if (tile != null) {
                                str = tile.year;
                            }
                        }
                    }
                }
                return str;

            case 1: // duration
                int duration = TokenTranslationMaps.ContentTokenMap.id;

                // The first present of vod, program and tile supplies a duration, formatted
                // through AppUtils.formatDurationMinutes.
                videoOnDemandData = contentData.vod;
                if (videoOnDemandData != null) {
                    return AppUtils.formatDurationMinutes(videoOnDemandData.duration);
                }
                ProgramData programData = contentData.program;
                if (programData != null) {
                    return AppUtils.formatDurationMinutes(programData.duration);
                }
                Tile tile2 = contentData.tile;
                if (tile2 != null) {
                    return AppUtils.formatDurationMinutes(tile2.duration);
                }
                // No duration field is read from the shared reference itself;
                // ContentUtils.getDuration works it out from the whole ContentData. With no source
                // at all the result is null.
                if (contentData.sharedRef != null) {
                    return AppUtils.formatDurationMinutes(ContentUtils.getDuration(contentData));
                }
                return null;

            case 2: // language code in parentheses
                int languageCode = TokenTranslationMaps.ContentTokenMap.id;

                // The two-letter code in upper case inside parentheses, so "eng" becomes "(EN)" and
                // "spa" "(ES)". A missing language, or content needing no tag, gives "".
                if (TokenTranslationMaps.needsLanguageTag(contentData)) {
                    String language = contentData.language;
                    if (StringUtils.isNotEmpty(language)) {
                        // Codes of two characters or fewer are kept as given; longer ones are
                        // shortened by twoLetterLanguage before upper-casing.
                        if (language.length() > 2) {
                            language = TokenTranslationMaps.twoLetterLanguage(language);
                        }
                        str = language.toUpperCase();
                    }
                    // Tests str rather than language, so a shortened code that comes back empty
                    // still yields "" and never "()".
                    if (StringUtils.isNotEmpty(str)) {
                        return StringConcat.concat("(", str, ")");
                    }
                }
                return "";

            case 3: // year, falling back to the air or availability date
                int yearText = TokenTranslationMaps.ContentTokenMap.id;

                videoOnDemandData = contentData.vod;
                // Stays 0 unless a tile supplies a start of availability, and then serves as
                // formatYear's second date.
                long availabilityStart = 0;
                if (videoOnDemandData != null) {
                    // An explicit VOD year wins; otherwise formatYear derives one from the
                    // original air date and the start of availability.
                    return StringUtils.isNotEmpty(videoOnDemandData.year) ? videoOnDemandData.year : AppUtils.formatYear(videoOnDemandData.original_air_date, videoOnDemandData.start_of_availability);
                }

                SeriesData seriesData = contentData.series;
                if (seriesData != null) {
                    // No year field is read for a series here, so its latest original air date and
                    // start of availability go straight to formatYear.
                    return AppUtils.formatYear(seriesData.latest_original_air_date, seriesData.start_of_availability);
                }

                Tile tile = contentData.tile;
                if (tile != null) {
                    // Tile dates arrive as strings; an empty one counts as 0, while a non-numeric
                    // one makes Long.valueOf throw NumberFormatException.
                    long originalAirDate = StringUtils.isNotEmpty(tile.original_air_date) ? Long.valueOf(tile.original_air_date).longValue() : 0L;
                    if (StringUtils.isNotEmpty(tile.start_of_availability)) {
                        availabilityStart = Long.valueOf(tile.start_of_availability).longValue();
                    }
                    return StringUtils.isNotEmpty(tile.year) ? tile.year : AppUtils.formatYear(originalAirDate, availabilityStart);
                }

                SharedRefBaseObject sharedRefBaseObject = contentData.sharedRef;
                if (sharedRefBaseObject != null) {
                    // A shared reference passes 0 as the availability date, so only its original
                    // air date can feed the fallback.
                    return StringUtils.isNotEmpty(sharedRefBaseObject.year) ? sharedRefBaseObject.year : AppUtils.formatYear(sharedRefBaseObject.original_air_date, 0L);
                }

                // Program data counts here only for individual recordings, and only once every
                // other source is absent; other types end with null.
                if (contentData.type == ContentData.Type.INDIVIDUAL_RECORDING) {
                    ProgramData programData2 = contentData.program;
                    if (programData2 != null) {
                        return StringUtils.isNotEmpty(programData2.year) ? programData2.year : AppUtils.formatYear(programData2.original_air_date, programData2.start_of_availability);
                    }
                }
                return null;

            case 4: // genres
                List<String> list = null;
                int genresText = TokenTranslationMaps.ContentTokenMap.id;

                // The first present source supplies the list, but an external tile returns its raw
                // genre extended property instead, with no joining.
                videoOnDemandData = contentData.vod;
                if (videoOnDemandData != null) {
                    list = videoOnDemandData.genre_list;
                } else {
                    SeriesData seriesData2 = contentData.series;
                    if (seriesData2 != null) {
                        list = seriesData2.genre_list;
                    } else {
                        ProgramData programData3 = contentData.program;
                        if (programData3 != null) {
                            list = programData3.genre_list;
                        } else {
                            Tile tile3 = contentData.tile;
                            if (tile3 != null) {
                                if (ContentData.Type.EXTERNAL == contentData.type) {
                                    return tile3.getExtendedProperty("genre");
                                }
                                list = tile3.genre_list;
                            } else {
                                SharedRefBaseObject sharedRefBaseObject2 = contentData.sharedRef;
                                if (sharedRefBaseObject2 != null) {
                                    list = sharedRefBaseObject2.genre_list;
                                }
                            }
                        }
                    }
                }
                String joinedGenres = "";
                if (StringUtils.hasItems(list)) {
                    // Joins with a bullet between spaces, so [Drama, Comedy] becomes "Drama •
                    // Comedy"; a list without items leaves "".
                    joinedGenres = StringUtils.joinWith(" \u2022 ", list);
                }
                return joinedGenres;

            default: // date and time range of an upcoming airing
                int sharedRefListText = TokenTranslationMaps.ContentTokenMap.id;

                long instant;
                long endInstant;
                // A shared reference has no single airing, so the first upcoming program from
                // RecordingUtils supplies both times; with none, both become 0 and the result is
                // "".
                if ("shared_ref".equalsIgnoreCase(contentData.refType)) {
                    ArrayList<ProgramData> arrayList = RecordingUtils.getUpcomingPrograms(contentData);
                    if (StringUtils.hasItems(arrayList)) {
                        instant = arrayList.get(0).start_time;
                        endInstant = arrayList.get(0).end_time;
                    } else {
                        instant = 0;
                        endInstant = 0;
                    }
                } else {
                    // Any other content uses its own start and end times.
                    instant = contentData.getStartTime();
                    endInstant = contentData.getEndTime();
                }
                // times are in seconds, the server clock in milliseconds
                if (instant == 0 || endInstant == 0 || instant <= ServerClock.getInstance().currentTimeMillis() / 1000) {
                    return str;
                }
                // Only airings that start strictly after now get here, so one already under way
                // yields "". Seconds are scaled to milliseconds for Date, e.g. 1,700,000,000
                // becomes 1,700,000,000,000.
                Date startDate = new Date(instant * 1000);
                Date endDate = new Date(endInstant * 1000);
                // The localized template gets three arguments in this order: the start date in the
                // pattern "M/d", then the start time and the end time, both following the device's
                // 12 or 24 hour setting.
                return AppManager.dependencies.getLocalizedStrings().format(2132018085, TimeUtils.formatDate("M/d", startDate), TimeUtils.formatTime(startDate, true, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance()), TimeUtils.formatTime(endDate, true, ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getInstance()));
        }
    }
}
