package app.tv.filter;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * One recently deleted recording (the recordings screen's deleted tab: one row each, bound in the deleted list mode): its own
 * row class, so the screen's presenter selector gives it its own list presenter.
 */
public class DeletedContentItem extends ContentItem {

    public DeletedContentItem(ContentData content) {
        super(content);
    }
}
