/*
 * Holds the registries that map template token names to the functions that compute their values,
 * with one registry per source type: content items, EPG entries, full program data, lite program
 * data and thumbnails. Each map is built in the static initializer and wrapped read-only, and
 * TokenResolver, the formatters and the format helpers all look up the same instances. The format
 * helpers look a key up, apply the function, log any error and fall back to an empty string. Two
 * content translators call back into this class through formatSeasonEpisode, which resolves
 * season_num and episode_num from the same content map.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.StringUtils;
import io.reactivex.rxjava3.functions.Function;
import app.content.mapping.ContentDataFieldMapper;
import app.content.mapping.ContentKeyMapper;
import app.content.mapping.ContentLookupMapper;
import app.content.mapping.ContentValueMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TokenTranslationMaps {

    /**
     * Token names for ContentData; each key is put once. The int passed to a formatter picks its
     * branch, so one class serves several tokens: for example, ContentAttributeFormatter with 4
     * handles original_air_date_mmddyy and with 5 handles start_time.
     */
    public static final class ContentTokenMap extends HashMap<String, ContentDataTranslator> {
        public static final int id = 0;

        public ContentTokenMap() {
            put("title", new ContentDataFieldMapper());
            put("series_name", new ContentScheduleFormatter(0));
            put("season_and_episode", new ContentScheduleFormatter(2));
            put("season_and_episode_accessibility", new ContentScheduleFormatter(3));
            put("network", new ContentFieldMapper(3));
            put("original_air_year", new ContentFieldMapper2(3));
            put("original_air_date_mmddyy", new ContentAttributeFormatter(4));
            put("original_air_date_mmdd", new ContentScheduleFormatter(4));
            put("air_date", new ContentFieldMapper(4));
            put("parental_guidance_rating", new ContentValueMapper());
            put("duration", new ContentFieldMapper2(1));
            put("artist_name", new ContentTextMapper(3));
            put("genre", new ContentFieldMapper2(4));
            put("description", new ContentTextMapper(4));
            put("time_since", new TimeSinceTranslator());
            // Mode 5 reaches ContentAttributeFormatter's default branch, which gives minutes left
            // for a current airing or the date and time of a future one.
            put("start_time", new ContentAttributeFormatter(5));
            // Mode 5 reaches ContentScheduleFormatter's default branch, which gives the next
            // upcoming start time.
            put("upcoming_time", new ContentScheduleFormatter(5));
            put("recording_expiration_time", new ContentFieldMapper(5));
            put("upcoming_start_end_time", new ContentFieldMapper2(5));
            put("subscribe_status", new ContentTextMapper(5));
            put("provider", new ContentAttributeFormatter(0));
            put("cast_crew", new ContentFieldMapper(0));
            put("year", new ContentFieldMapper2(0));
            // formatSeasonEpisode also reads episode_num and season_num by name, so renaming these
            // keys would blank both season_and_episode tokens.
            put("episode_num", new ContentLookupMapper());
            put("season_num", new ContentKeyMapper());
            put("scheduled_date", new ContentTextMapper(0));
            put("recording_scheduled_date_time", new ContentAttributeFormatter(1));
            put("recording_scheduled_date_start_end_time", new ContentScheduleFormatter(1));
            put("time", new ContentFieldMapper(1));
            put("watch", new ContentTextMapper(1));
            put("channel_no", new ContentAttributeFormatter(2));
            put("channel_name", new ContentFieldMapper(2));
            put("lang_code", new ContentFieldMapper2(2));
            put("lang", new ContentTextMapper(2));
            put("media_aspect_ratio", new ContentAttributeFormatter(3));
        }
    }

    public static final class EpgTokenMap extends HashMap<String, EpgTranslator> {
        public static final int id = 0;

        public EpgTokenMap() {
            put("title", new EpgEntryNameMapper());
            put("series_name", new EpgSeriesNameMapper());
        }
    }

    public static final class ProgramTokenMap extends HashMap<String, ProgramTranslator> {
        public static final int id = 0;

        public ProgramTokenMap() {
            put("title", new ProgramNameMapper());
            put("description", new ProgramDescriptionMapper());
            put("series_name", new ProgramSeriesNameMapper());
            put("thumbnail_id", new ProgramThumbnailIdMapper());
            put("thumbnail_format", new ProgramThumbnailFormatMapper());
        }
    }

    public static final class LiteProgramTokenMap extends HashMap<String, LiteProgramTranslator> {
        public static final int id = 0;

        public LiteProgramTokenMap() {
            put("title", new LiteProgramNameMapper());
            put("series_name", new LiteSeriesNameMapper());
        }
    }

    /**
     * Values are typed Object, so a caller must cast one before applying it.
     */
    public static final class ThumbnailTokenMap extends HashMap<String, Object> {
        public static final int id = 0;

        public ThumbnailTokenMap() {
            put("title", new EpgProgramNameMapper());
            put("description", new EpgProgramDescriptionMapper());
            put("thumbnail_id", new EpgThumbnailIdMapper());
            put("thumbnail_format", new EpgThumbnailFormatMapper());
        }
    }

    /**
     * Base type for functions that turn a token name into its text; TokenResolver extends it.
     */
    public static abstract class StringTranslator implements Function<String, String> {
        public StringTranslator() {
        }
    }

    /**
     * Each translator takes one source object and returns the token's text. rxjava3's
     * Function.apply may throw, and the format helpers catch that.
     */
    public interface ContentDataTranslator extends Function<ContentData, String> {
    }

    public interface EpgTranslator extends Function<EpgProgramEntry, String> {
    }

    public interface LiteProgramTranslator extends Function<LiteProgramData, String> {
    }

    public interface ProgramTranslator extends Function<ProgramData, String> {
    }

    public static final Map<String, ContentDataTranslator> contentTokens;
    public static final Map<String, Object> thumbnailTokens;
    public static final Map<String, ProgramTranslator> programTokens;
    public static final Map<String, EpgTranslator> epgTokens;
    public static final Map<String, LiteProgramTranslator> liteProgramTokens;

    static {
        // The content map's constructor creates every content translator when this class loads.
        contentTokens = Collections.unmodifiableMap(new ContentTokenMap());
        epgTokens = Collections.unmodifiableMap(new EpgTokenMap());
        programTokens = Collections.unmodifiableMap(new ProgramTokenMap());
        liteProgramTokens = Collections.unmodifiableMap(new LiteProgramTokenMap());
        thumbnailTokens = Collections.unmodifiableMap(new ThumbnailTokenMap());
    }

    /**
     * Returns null rather than "" when either number is missing; for example, season "2" with
     * episode "" gives null. When both are present they fill the two slots of the strId resource
     * in season, episode order. formatContentToken turns null into "", so the emptiness test
     * covers both cases.
     */
    public static String formatSeasonEpisode(int strId, ContentData contentData) {
        String seasonNum = TokenTranslationMaps.formatContentToken(contentData, "season_num");
        String episodeNum = TokenTranslationMaps.formatContentToken(contentData, "episode_num");
        if (!StringUtils.isNotEmpty(seasonNum) || !StringUtils.isNotEmpty(episodeNum)) {
            return null;
        }
        return AppManager.instance.getResourceAccessor().getString(strId, seasonNum, episodeNum);
    }

    /**
     * Three-letter to two-letter language codes, filled on the first call to twoLetterLanguage and
     * reused by later calls.
     */
    private static Map<String, String> twoLetterLanguages;

    /** The two-letter code of a three-letter language code, so "spa" gives "es"; one with no match keeps its first two letters. */
    static String twoLetterLanguage(String code) {
        // Keys each two-letter ISO language by the three-letter code Locale.getISO3Language
        // reports for it.
        if (twoLetterLanguages == null) {
            Map<String, String> codes = new HashMap<>();
            for (String twoLetter : Locale.getISOLanguages()) {
                codes.put(new Locale(twoLetter).getISO3Language(), twoLetter);
            }
            twoLetterLanguages = codes;
        }
        // Lower-casing with Locale.ROOT lets "SPA" and "spa" find the same entry.
        String twoLetter = twoLetterLanguages.get(code.toLowerCase(Locale.ROOT));
        return twoLetter != null ? twoLetter : code.substring(0, 2);
    }

    /**
     * True only when language metadata is enabled, the item has a language, it is not an EPISODE,
     * and a configured default_support_language exists and is not equal to it by case-sensitive
     * equals. For example, default "en" with item "es" gives true, and "en" with "en" gives false.
     */
    public static boolean needsLanguageTag(ContentData contentData) {
        String lang = contentData.language;
        if (FeatureFlags.isLanguageMetadataEnabled()
                && !StringUtils.isEmpty(lang) && !contentData.contentType.equals(ContentData.ContentType.EPISODE)) {
            String defaultLanguage = AppManager.instance.getClientConfig().getString("default_support_language");

            if (StringUtils.isNotEmpty(defaultLanguage) && !defaultLanguage.equals(lang)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null data, or a token missing from contentTokens, gives "". A translator that throws is
     * logged, and a null result is also turned into "", so callers never receive null.
     */
    public static String formatContentToken(ContentData data, String str) {
        String result = "";
        if (data != null && contentTokens.get(str) != null) {
            String tempResult = null;
            try {
                Function translator = contentTokens.get(str);
                tempResult = (String)translator.apply(data);
            } catch (Throwable t) {
                AppLogger.getInstance().logError("TokenTranslationMaps", "formatContentData() Error formatting key: " + str, t);
            }
            if (tempResult != null) {
                result = tempResult;
            }

        }

        return result;
    }

    /**
     * Applies the EPG title translator; if it throws, the error is logged and "" is returned.
     */
    public static String formatEpgTitle(EpgProgramEntry epgProgram) {
        String result = "";

        try {
            Function translator = epgTokens.get("title");
            result = (String)translator.apply(epgProgram);
        } catch (Throwable t) {
            AppLogger.getInstance().logError("TokenTranslationMaps", "formatLiteProgram() Error formatting key: " + "title", t);
        }

        return result;
    }


    /**
     * A key absent from liteProgramTokens leaves translator null, so the apply call throws; the
     * catch logs it and "" is returned.
     */
    public static String formatLiteProgramToken(String str, LiteProgramData liteProgramData) {
        String result = "";
        try {
            Function translator = liteProgramTokens.get(str);
            result = (String)translator.apply(liteProgramData);
        } catch (Throwable t) {
            AppLogger.getInstance().logError("TokenTranslationMaps", "formatLiteProgramData() Error formatting key: " + str, t);
        }
        return result;
    }

    /**
     * Works the same way against programTokens: any failure, including an unknown key, is logged
     * and gives "".
     */
    public static String formatProgramToken(ProgramData programData, String str) {
        String result = "";
        try {
            Function translator = programTokens.get(str);
            result = (String)translator.apply(programData);
        } catch (Throwable th) {
            AppLogger.getInstance().logError("TokenTranslationMaps", "formatProgramData() Error formatting key: " + str, th);
        }
        return result;
    }

    /** The value of one content token, as {@link #formatContentToken} gives it (the details cards call it so). */
    public static String translate(ContentData data, String token) {
        // Unlike getTokenValue, this never returns null.
        return formatContentToken(data, token);
    }

    /** The text of one content token (e.g. "description") for the content, as {@link TokenResolver} gives it. */
    public static String getTokenValue(ContentData contentData, String token) {
        // Unlike translate, this returns null for an unknown token or for a translator's null
        // result, and "" only when the translator throws.
        return new TokenResolver(contentData).apply(token);
    }
}
