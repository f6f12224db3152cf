package app.recordings.tabs;

import android.text.TextUtils;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingViewHolder;

/**
 * What a recording card reads out. Kind 2, the only kind created (the series recordings' episode
 * cards, app.recording.series.ContentCardPresenter, its only user): the card's title and subtitle
 * lines as they show, else the content's title.
 */
public final class RecordingItemAccessibility {

    private final int kind;

    public RecordingItemAccessibility(int kind) {
        this.kind = kind;
    }

    public void bind(RecordingViewHolder holder, ContentData content) {
        if (kind != 2) {
            throw new IllegalStateException("Unknown kind " + kind);
        }
        StringBuilder text = new StringBuilder();
        append(text, holder.getTitleView());
        append(text, holder.getSubtitleView());
        if (text.length() == 0 && content.title != null) {
            text.append(content.title);
        }
        if (holder.getContainerLayout() != null) {
            holder.getContainerLayout().setContentDescription(text.toString());
        }
    }

    private static void append(StringBuilder text, TextView view) {
        if (view != null && !TextUtils.isEmpty(view.getText())) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(view.getText());
        }
    }
}
