/*
 * Two bind overloads fill either the TV holder or the phone overlay views from one ContentData,
 * and every text goes through setText, which skips views a layout lacks and sets visibility on
 * each call. The private helpers pick each value from whichever source the item carries, in a
 * fixed order of program, recording, on-demand item and shared reference, and join builds the
 * comma lists. Only the TV holder shows a favorite marker, through isFavorite.
 */
package app.hpt.click;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.guide.AppUtils;
import app.tv.filter.InfoViewHolder;
import app.ui.handlers.InfoOverlayViews;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;

import java.util.List;

/**
 * Fills the info overlays (the TV InfoOverlayFragment's InfoViewHolder and the phone
 * InfoOverlayManager's InfoOverlayViews) from one item. A line whose value the item lacks is
 * hidden rather than shown empty.
 */
public final class ContentBinder {

    private ContentBinder() {
    }

    public static void bind(InfoViewHolder holder, ContentData content) {
        // An item counts as an episode when it is a series or has a season or episode number; with
        // a series name, the title line shows that name and the item's own title moves down to
        // seasonEpisodeTitle, otherwise seasonEpisodeTitle gets null and is hidden.
        boolean episode = content.isSeries() || !TextUtils.isEmpty(episodeNumber(content));
        String seriesName = content.getSeriesName();
        setText(holder.title, episode && !TextUtils.isEmpty(seriesName) ? seriesName : content.getTitle());
        setText(holder.episodeNumber, episodeNumber(content));
        setText(holder.seasonEpisodeTitle, episode && !TextUtils.isEmpty(seriesName) ? content.getTitle() : null);
        setText(holder.contentDetails, description(content));
        // The rating comes first, then the genres, so "TV-14" with ["Drama", "", "Crime"] gives
        // "TV-14, Drama, Crime".
        setText(holder.additionalContentDetails, join(content.getContentRating(), genres(content)));
        setText(holder.contentDuration, AppUtils.formatDurationMinutes(content.getDuration()));
        if (holder.favoriteLayout != null) {
            holder.favoriteLayout.setVisibility(isFavorite(content) ? View.VISIBLE : View.GONE);
        }
    }

    public static void bind(InfoOverlayViews views, ContentData content) {
        setText(views.titleText, content.getTitle());
        setText(views.channelText, content.getNetworkTitle());
        long start = content.getStartTime();
        // The start time is in seconds and is scaled to the milliseconds DateUtils expects; zero
        // or less means no start time, so the date line is hidden.
        setText(views.dateText, start > 0L ? DateUtils.formatDateTime(views.rootView.getContext(), start * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY) : null);
        setText(views.descriptionText, description(content));
        setText(views.durationText, AppUtils.formatDurationMinutes(content.getDuration()));
        setText(views.castText, join(null, cast(content)));
        setText(views.genreText, join(null, genres(content)));
        if (views.badgeLayout != null) {
            // The badge is shown only when the item has a rating.
            views.badgeLayout.setVisibility(TextUtils.isEmpty(content.getContentRating()) ? View.GONE : View.VISIBLE);
        }
    }

    private static void setText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // Visibility is set on every call so a recycled view that was hidden for an earlier item
        // shows again once it has text.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static String description(ContentData content) {
        // The first source present wins even when its description is null or empty, so a program
        // without a description never falls back to the recording's.
        if (content.program != null) {
            return content.program.description;
        }
        if (content.recording != null) {
            return content.recording.description;
        }
        return content.vod != null ? content.vod.description : content.sharedRef != null ? content.sharedRef.description : null;
    }

    private static List<String> cast(ContentData content) {
        ProgramData program = content.program;
        if (program != null) {
            // Recordings and shared references carry no cast here, so only a program or an
            // on-demand item fills the cast line.
            return program.actors_list;
        }
        VideoOnDemandData vod = content.vod;
        return vod != null ? vod.actors_list : null;
    }

    private static List<String> genres(ContentData content) {
        List<String> genres = content.genres();
        // The fallback is used only when genres() is null; an empty list is kept as it is and
        // hides the line.
        return genres != null ? genres : content.genreList;
    }

    /** "S2 E5" from the program's numbers (a recording has a season only); null when there are none. */
    private static String episodeNumber(ContentData content) {
        String season = null;
        String episode = null;
        if (content.program != null) {
            season = content.program.season_number;
            episode = content.program.episode_number;
        } else if (content.recording != null) {
            season = content.recording.season_number;
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(season)) {
            sb.append('S').append(season);
        }
        if (!TextUtils.isEmpty(episode)) {
            // The space goes in only when a season was written, so an episode alone gives "E5" and
            // a season alone "S2".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append('E').append(episode);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static String join(String first, List<String> rest) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            sb.append(first);
        }
        if (rest != null) {
            for (String item : rest) {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                // The separator is added only after something is already written, so empty items
                // and an empty first value leave no stray commas.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(item);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static boolean isFavorite(ContentData content) {
        String favoriteId = content.getFavoriteId();
        // The checks short-circuit, so the favorites manager is not asked when favorites mode is
        // off or the item has no favorite id.
        return ClientUtils.isFavoritesModeAvailable() && !TextUtils.isEmpty(favoriteId)
                && AppManager.dependencies.getFavoritesManager().isFavoriteChannel(favoriteId);
    }
}
