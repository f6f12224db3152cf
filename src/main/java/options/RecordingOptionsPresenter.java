package options;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingResultCallback;

import app.deeplink2.DeepLinkBuilder;
import app.overlay.InfoOverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the phone's 'Recording Program Options' sheet (MobileRecordingActionPresenter.recordSeries)
 * with the airings of a program: those available now first, then the others. Tapping one closes
 * the sheet (its dismiss listener settles resultCallback) and opens that airing's scheduled
 * recording page, as the presenter's recordProgram does for a single program.
 */
public final class RecordingOptionsPresenter {

    /** The screen's spinner and dialog host (RecordingDialogCallbacks) of the presenter that opened the sheet. */
    public Object delegate;
    public RecordingResultCallback resultCallback;

    public void bind(List<ContentData> episodeOptions, List<ContentData> seriesOptions,
            RecordingOptionsAdapter.ViewHolder holder, Activity activity) {
        List<ContentData> options = new ArrayList<>();
        if (episodeOptions != null) {
            options.addAll(episodeOptions);
        }
        if (seriesOptions != null) {
            options.addAll(seriesOptions);
        }
        holder.optionsList.setLayoutManager(new LinearLayoutManager(activity));
        holder.optionsList.setAdapter(new RecordingOptionsAdapter(options, option -> onOptionSelected(activity, option)));
    }

    private void onOptionSelected(Activity activity, ContentData option) {
        InfoOverlayManager.instance.dismiss();
        String path = DeepLinkBuilder.buildPageLink(DeepLinkBuilder.appManager.getString(2132018398), option.getSeriesId());
        DeepLinkBuilder.openLink(activity, path + DeepLinkBuilder.buildScheduledRecordingQuery(option), null, null);
    }

    /** An option's row text: its title, then the day and time its airing starts. */
    static String describe(Context context, ContentData option) {
        String title = option.getTitle() != null ? option.getTitle() : "";
        long startSeconds = option.getStartTime();
        if (startSeconds <= 0L) {
            return title;
        }
        return title + "\n" + DateUtils.formatDateTime(context, startSeconds * 1000L,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
