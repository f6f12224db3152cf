package app.dispatch4;

import android.view.View;

import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.datasources.ContentData;

/** What a click on a content card of a guide row does (EpgGuideFragment.contentClickHandler). */
public interface ContentClickHandler {

    /** The card of content in row was clicked; view is the card's view. */
    void onContentClicked(Row row, ContentData content, View view);
}
