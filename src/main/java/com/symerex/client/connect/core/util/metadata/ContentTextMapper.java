/*
 * Builds a second set of single-string texts for a ContentData, again fixed by an integer mode.
 * Mode 0 gives the next scheduled recording date, 1 a play button label, 2 a language display
 * name, 3 an artist name, 4 a description, and any other value an offer action label. Labels are
 * resolved from localized string resources through AppManager. The play label also checks the
 * profile's recents to choose between two label sets. Each case walks its sources in a fixed
 * order, and a miss returns "" or null.
 */
package com.symerex.client.connect.core.util.metadata;

import app.disk.LocalizedStrings;
import app.content3.RecentsItem;
import app.di2.AppComponent;
import app.offers.AvailabilityCheck;
import app.personalization.PersonalizationModelProxy;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * Maps content data to display texts selected by mode.
 */
public final class ContentTextMapper implements TokenTranslationMaps.ContentDataTranslator {

    /**
     * Selects the case in apply; values 0 to 4 pick a named text, and every other value, negative
     * included, reaches the offer label case.
     */
    public final int mode;

    public ContentTextMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final String apply(ContentData contentData) {
        // Returned unchanged when a case finds nothing to show.
        String str = "";
        int i = this.mode;
        switch (i) {
            case 0: // date of the next scheduled recording
                int btnRecord_Series = TokenTranslationMaps.ContentTokenMap.id;

                // The start is handled as seconds and scaled by 1000 before formatting as "M/d"; a
                // result of zero or less means nothing is scheduled and yields "".
                long nextScheduledStart = RecordingUtils.getNextScheduledStart(contentData);
                if (nextScheduledStart <= 0) {
                    return str;
                }
                return TimeUtils.formatMillis(nextScheduledStart * 1000, "M/d");

            case 1: // play button label
                int favoritesButton = TokenTranslationMaps.ContentTokenMap.id;

                // Channels always get one fixed label, and shared references fall through to "" at
                // the end.
                if ("channel".equalsIgnoreCase(contentData.refType)) {
                    return AppManager.getAppContext().getString(2132019098);
                }
                if (!"shared_ref".equalsIgnoreCase(contentData.refType)) {
                    PersonalizationModelProxy profileRepository = ((AppComponent) AppManager.dependencyProvider.component).getProfileRepository();
                    // Whether the profile's recents hold an entry for this id decides which of the
                    // two label sets below applies.
                    RecentsItem recentsItem = profileRepository.delegate.getItem(contentData.id);
                    LocalizedStrings localizedStrings = AppManager.dependencies.getLocalizedStrings();
                    ContentData.Type type = ContentData.Type.SERIES;
                    // With no recents entry, a series gets one label, content whose categories
                    // include movies (case ignored) another, and everything else a third.
                    if (recentsItem == null) {
                        return (contentData.type == type) ?
                            localizedStrings.resolveString(2132018951) :
                            (StringUtils.isNotEmptyCollection(contentData.getCategories()) && ClientUtils.containsIgnoreCase("movies", contentData.getCategories())) ?
                                localizedStrings.resolveString(2132018481) :
                                localizedStrings.resolveString(2132018479);
                    }
                    if (contentData.type == type) {
                        return localizedStrings.resolveString(2132018819);
                    }
                    // With a recents entry, a series gets its own label; otherwise the movies
                    // category and the completed flag pick among four strings. Completed movies
                    // and completed other content reuse the labels shown when there is no recents
                    // entry.
                    boolean containsIgnoreCase = ClientUtils.containsIgnoreCase("movies", contentData.getCategories());
                    RecentsListItem recentsListItem = recentsItem.item;
                    return containsIgnoreCase ? localizedStrings.resolveString(!recentsListItem.completed ? 2132018818 : 2132018481) : localizedStrings.resolveString(!recentsListItem.completed ? 2132018817 : 2132018479);
                }
                return str;

            case 2: // language display name
                int languageCode = TokenTranslationMaps.ContentTokenMap.id;

                // Codes longer than two characters are shortened by twoLetterLanguage, and
                // Locale.getDisplayLanguage then names the code in the default display locale, so
                // "en" shows as "English" on an English device.
                if (TokenTranslationMaps.needsLanguageTag(contentData)) {
                    String language = contentData.language;
                    if (language.length() > 2) {
                        language = TokenTranslationMaps.twoLetterLanguage(language);
                    }
                    return new Locale(language).getDisplayLanguage();
                }
                return str;

            case 3: // artist name
                int language = TokenTranslationMaps.ContentTokenMap.id;

                // For VOD the artist comes from the first extended metadata entry whose field_name
                // is exactly em_artist_name_tsi and whose value is non-empty; finding none gives
                // "".
                VideoOnDemandData videoOnDemandData = contentData.vod;
                if (videoOnDemandData != null) {
                    List<ExtendedMetaData> list = videoOnDemandData.extended_metadata_attribute;
                    if (StringUtils.isNotEmptyCollection(list) && StringUtils.isNotEmpty("em_artist_name_tsi")) {
                        for (ExtendedMetaData extendedMetaData : list) {
                            if (extendedMetaData.field_name.equals("em_artist_name_tsi") && StringUtils.isNotEmpty(extendedMetaData.field_value)) {
                                return extendedMetaData.field_value;
                            }
                        }
                        return str;
                    }
                    return str;
                }
                // Tiles carry the artist as a field; with neither VOD nor a tile the result is
                // null.
                Tile tile = contentData.tile;
                if (tile != null) {
                    return tile.em_artist_name;
                }
                return null;

            case 4: // description
                int descriptionText = TokenTranslationMaps.ContentTokenMap.id;

                // The first present of vod, series, program, recording, tile and shared reference
                // supplies the description, which may itself be null. External tiles read the
                // description extended property instead.
                VideoOnDemandData videoOnDemandData2 = contentData.vod;
                if (videoOnDemandData2 != null) {
                    return videoOnDemandData2.description;
                }
                SeriesData seriesData = contentData.series;
                if (seriesData != null) {
                    return seriesData.description;
                }
                ProgramData programData = contentData.program;
                if (programData != null) {
                    return programData.description;
                }
                Recording recording = contentData.recording;
                if (recording != null) {
                    return recording.description;
                }
                Tile tile2 = contentData.tile;
                if (tile2 != null) {
                    return ContentData.Type.EXTERNAL == contentData.type ? tile2.getExtendedProperty("description") : tile2.description;
                }
                SharedRefBaseObject sharedRefBaseObject = contentData.sharedRef;
                if (sharedRefBaseObject != null) {
                    return sharedRefBaseObject.description;
                }
                return null;

            default: // offer action label
                int priceText = TokenTranslationMaps.ContentTokenMap.id;

                // Only offers get a label: other types return null, and an offer without
                // availability data returns "".
                if (contentData.type == ContentData.Type.OFFER) {
                    AvailabilityCheck availability = contentData.getAvailability();
                    if (availability != null) {
                        // The status enum's position picks the resource: positions 0, 2, 5, 6 and
                        // 7 share one, 1 and 4 share another, and 3 or anything past 7 gives "".
                        // Reordering that enum therefore changes these labels.
                        int ordinal = availability.getStatus().ordinal();
                        if (ordinal == 0) {
                            return AppManager.dependencies.getLocalizedStrings().resolveString(2132018968);
                        }
                        if (ordinal == 1) {
                            return AppManager.dependencies.getLocalizedStrings().resolveString(2132018088);
                        }
                        if (ordinal == 2) {
                            return AppManager.dependencies.getLocalizedStrings().resolveString(2132018968);
                        }
                        if (ordinal == 4) {
                            return AppManager.dependencies.getLocalizedStrings().resolveString(2132018088);
                        }
                        if (ordinal == 5 || ordinal == 6 || ordinal == 7) {
                            return AppManager.dependencies.getLocalizedStrings().resolveString(2132018968);
                        }
                        return str;
                    }
                    return str;
                }
                return null;
        }
    }
}
