/*
 * Checks that ContentListMapper.INSTANCE returns a SearchPage's own item list, and an empty list
 * when the page's items are null or empty.
 */
package app.series;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.search.SearchPage;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ContentListMapperTest {

    @Test
    public void relatedSearchPageGivesItsItemsOrAnEmptyListNeverNull() {
        ContentData related = new ContentData();
        related.title = "Related";
        List<ContentData> items = Collections.singletonList(related);
        // assertSame requires the page's list instance itself, not a copy.
        assertSame(items, ContentListMapper.INSTANCE.apply(new SearchPage(1, items, false)));

        // Null items give an empty list rather than null.
        assertTrue(ContentListMapper.INSTANCE.apply(new SearchPage(0, null, false)).isEmpty());
        assertTrue(ContentListMapper.INSTANCE.apply(new SearchPage(0, new ArrayList(), false)).isEmpty());
    }
}
