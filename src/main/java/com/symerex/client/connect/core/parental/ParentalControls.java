/*
 * Decides whether content should be blocked by parental controls and supports the related UI.
 * isContentBlocked formats the content's rating and gathers its genres through getGenreList. Only
 * while the profile has parental controls enabled, it checks that pair against a genre-to-ratings
 * table in client config (isGenreBlocked), then against a config list of blocked ratings.
 * loadContentSingle refreshes channel content from the EPG repository on an IO thread and passes
 * other content through unchanged. The remaining helpers classify navigation keys and show a
 * tagged alert built from localized strings.
 */
package com.symerex.client.connect.core.parental;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import alert.AlertBuilder;
import alert.DismissHandler;
import alert.SimpleAlert;

import android.view.KeyEvent;

import app.di2.AppComponent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import app.disk.LocalizedStrings;

import app.resources.LogHelper;

import app.alerts.SharedDataMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class to check parent control views
 */
public final class ParentalControls {

    public static boolean initialized = false;
    public static ContentData currentContent;

    /**
     * Prefers the full program's genre_list over the lite program's genreList. Null content, a
     * missing program, or a null or empty list all yield the immutable empty list, so callers
     * never receive null.
     */
    public static List<String> getGenreList(ContentData contentData) {
        List<String> genreList = Collections.emptyList();
        if (contentData != null) {
            if (contentData.program != null) {
                genreList = contentData.program.genre_list;
            } else if (contentData.liteProgram != null) {
                genreList = contentData.liteProgram.genreList;
            }
            if (genreList == null || genreList.isEmpty()) {
                genreList = Collections.emptyList();
            }
        }
        return genreList;
    }

    /**
     * A channel's programs are fetched from the EPG repository for its id at the current time on
     * the IO scheduler, then mapped back to a ContentData. Any other type is returned as is.
     * contentData must not be null, since its type is read first.
     */
    public static Single<ContentData> loadContentSingle(ContentData contentData) {
        if (contentData.type == ContentData.Type.CHANNEL) {
            return ((AppComponent) AppManager.dependencyProvider).getEpgRepository()
                    .getProgramsSingle(TimeUtils.now(), contentData.id, false)
                    .subscribeOn(Schedulers.io())
                    .map(new SharedDataMapper(16));
        } else {
            return Single.just(contentData);
        }
    }

    public static boolean isContentBlocked(ContentData contentData) {
        String rating = TemplateFormatter.format(contentData, "{parental_guidance_rating}");
        List<String> genreList = getGenreList(contentData);
        // Both blocking rules apply only while the profile has parental controls on, so with them
        // off the content is never blocked.
        if (AppManager.dependencies.getProfileManager().isParentalControlsEnabled()) {
            if (isGenreBlocked(rating, genreList)) {
                return true;
            }
            // The rating must equal an entry of the list StringUtils.toList builds from the
            // blocked_child_protection_ratings config string, and List.contains compares
            // case-sensitively. An empty config string skips this rule.
            String ratingsCSV = AppManager.dependencies.getClientConfig().getString("blocked_child_protection_ratings");
            if (StringUtils.isNotEmpty(ratingsCSV) && StringUtils.toList(ratingsCSV).contains(rating)) {
                return true;
            }
        }
        // When neither rule matched, execution ends here and returns false, because Boolean.TRUE
        // never equals null.
        Boolean flag = Boolean.TRUE;
        LogHelper.checkString(2132018632);
        if (!flag.equals(null)) {
            return false;
        }
        return true;
    }

    /**
     * Blocks when one of the content's genres matches an entry's genre and the rating matches one
     * of that entry's ratings, both compared ignoring case. Empty genres become a single
     * empty-string genre and a null rating becomes empty, so the loops below never see null. An
     * entry without a genre key reads as an empty string through optString, so it matches content
     * that has no genres.
     */
    public static boolean isGenreBlocked(String rating, List<String> contentGenres) {
        if (contentGenres == null || contentGenres.isEmpty()) {
            contentGenres = new ArrayList<>(Arrays.asList(""));
        }
        if (rating == null) {
            rating = "";
        }

        boolean result = false;
        JSONArray restricedGenres = AppManager.dependencies.getClientConfig().getJsonArray("blocked_child_protection_genre_ratings");
        if (restricedGenres.length() == 0) {
            return false;
        }
        for (int i = 0; i < restricedGenres.length(); i++) {
            JSONObject restrictedGenre = restricedGenres.optJSONObject(i);
            if (restrictedGenre != null) {
                String genre = restrictedGenre.optString("genre");
                JSONArray ratings = restrictedGenre.optJSONArray("ratings");
                // Only the first content genre matching this entry is checked against the entry's
                // ratings, since the break below leaves the genre loop whether or not a rating
                // matched. Later entries are still scanned after a match, and result stays true.
                for (String contentGenre : contentGenres) {
                    // For example, an entry {genre:"Horror", ratings:["TV-MA"]} with content
                    // genres ["horror"] and rating "tv-ma" sets result to true.
                    if (contentGenre != null && contentGenre.equalsIgnoreCase(genre)) {
                        if (ratings != null) {
                            for (int j = 0; j < ratings.length(); j++) {
                                if (rating.equalsIgnoreCase(ratings.optString(j))) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Callback interface for parental control checks.
     */
    public interface ParentalCallback {
        void onSuccess();

        void onKeyResult(boolean blocked, KeyEvent e);
    }

    /**
     * Determine if the key is a navigation key.
     *
     * @param event the key event type.
     * @return true if the key is a navigation key.
     */
    public static boolean isNavigationKey(KeyEvent event) {
        // Only D-pad up/down and channel up/down count as navigation keys, and a null event is
        // never one.
        return event != null && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN);
    }

    /**
     * Show the parental dialog.
     *
     * @param activity the parent activity.
     * @param alertDismissListener the listener for the parent alert.
     */
    public static void showParentalDialog(androidx.fragment.app.FragmentActivity activity, DismissHandler alertDismissListener) {
        LocalizedStrings tempStore = AppManager.dependencies.getLocalizedStrings();

        String title = tempStore.resolveString(2132017853);
        String message = tempStore.resolveString(2132017852);
        AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
        builder.title = title;
        // An empty message is left unset rather than shown blank, and a null listener is not
        // assigned.
        if (StringUtils.isNotEmpty(message)) {
            builder.message = message;
        }
        if (alertDismissListener != null) {
            builder.dismissListener = alertDismissListener;
        }
        builder.tagged = true;
        builder.showAlertIn(activity);
    }


    /**
     * Whether the parental lock applies to the content ({@link #isContentBlocked}); app.content3.ResponseMapper kind 17
     * is its only user.
     */
    public static boolean checkParentalLock(ContentData contentData) {
        return isContentBlocked(contentData);
    }

    /** The content as it plays ({@link #loadContentSingle}); app.content3.ContentMapper kind 12 is its only user. */
    public static Single<ContentData> contentData(ContentData contentData) {
        return loadContentSingle(contentData);
    }
}
