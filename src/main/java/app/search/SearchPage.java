package app.search;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

public final class SearchPage {

    public final List<ContentData> items;
    public final boolean hasMore;
    public final int total;

    /**
     * Empty page: total 0, a mutable empty list, and no further pages.
     */
    public SearchPage() {
        this(0, new ArrayList(), false);
    }

    public SearchPage(int total, List items, boolean hasMore) {
        // The list is kept as passed, not copied.
        this.items = items;
        this.hasMore = hasMore;
        this.total = total;
    }

    /**
     * The backend's key of the page after this one, for answers that page by key; null for the
     * guide search answers, which page by offset (the data sources move their offset instead).
     */
    public String nextPage;
}
