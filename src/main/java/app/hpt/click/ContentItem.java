package app.hpt.click;

import android.content.Context;
import android.text.format.DateUtils;

import app.guide.AppUtils;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientUtils;

/**
 * The texts and states of one item as its {@link ContentPresenter} card describes it: title,
 * subtitle (the network), airing date and time, duration, extra (the rating), whether the item's
 * channel is subscribed and whether it names anything to play.
 */
public final class ContentItem {
    public final String title;
    public final String subtitle;
    public final String date;
    public final String time;
    public final String duration;
    public final String extra;
    public final boolean subscribed;
    public final boolean playable;

    public ContentItem(String title, String subtitle, String date, String time, String duration, String extra,
            boolean subscribed, boolean playable) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.time = time;
        this.duration = duration;
        this.extra = extra;
        this.subscribed = subscribed;
        this.playable = playable;
    }

    /** The item of [content]; date and time are empty when it has no start time. */
    public static ContentItem from(Context context, ContentData content) {
        long start = content.getStartTime();
        String date = start > 0L ? DateUtils.formatDateTime(context, start * 1000L, DateUtils.FORMAT_SHOW_DATE) : "";
        String time = start > 0L ? DateUtils.formatDateTime(context, start * 1000L, DateUtils.FORMAT_SHOW_TIME) : "";
        boolean subscribed = ClientUtils.isChannelPurchased(
                AppManager.dependencies.getEpgChannelManager().getChannel(content.getChannelId()));
        return new ContentItem(content.getTitle(), content.getNetworkTitle(), date, time,
                AppUtils.formatDurationMinutes(content.getDuration()), content.getContentRating(), subscribed,
                content.hasMedia());
    }
}
