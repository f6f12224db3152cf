package app.tv.filter;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * One saved recording, or the saved recordings of one title (the recordings screen's saved tab: one row each, bound in the saved list mode): its own
 * row class, so the screen's presenter selector gives it its own list presenter.
 */
public class SavedContentItem extends ContentItem {

    public SavedContentItem(ContentData content) {
        super(content);
    }
}
