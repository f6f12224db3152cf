package app.tv.filter;

import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A list row that shows one content item by itself (unlike {@link ContentItem}, it carries no
 * availability of its own): the recordings screens' rows of a single recording or program.
 */
public class ContentRowItem extends Row {
    public final ContentData content;

    public ContentRowItem(ContentData content) {
        super();
        this.content = content;
    }
}
