package badge;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Opens a piece of content, e.g. from a tapped card; the network names the channel or provider
 * the content was picked from, or is null.
 */
public interface ContentOpener {

  void openContent(ContentData contentData, String network);
}
