package app.tv.filter;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A list row that shows one content item by itself (unlike {@link ContentItem}, it carries no
 * availability of its own): the recordings screens' rows of a single recording or program.
 */
public class ContentRowItem extends Row {
    public ContentData content;

    /** What the details rows screen shows in a headed row with its item. */
    public Object rowContent;

    public ContentRowItem(ContentData content) {
        super();
        this.content = content;
    }

    /** A headed row of the details rows screen (BaseRowsFragment): its header names it, its item is set after. */
    public ContentRowItem(HeaderItem header) {
        super(header);
    }
}
