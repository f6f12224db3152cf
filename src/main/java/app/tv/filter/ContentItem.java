/*
 * Wraps content data as a Leanback row and computes availability once, at construction, so later
 * changes to the content do not update the flag.
 */
package app.tv.filter;

import com.symerex.client.connect.core.datasources.ContentData;

public class ContentItem extends androidx.leanback.widget.Row {
	public final ContentData content;
	public final boolean available;

	public ContentItem(ContentData content) {
		super();
		this.content = content;
		this.available = app.content.ContentAvailability.isAvailable(content);
	}
}
