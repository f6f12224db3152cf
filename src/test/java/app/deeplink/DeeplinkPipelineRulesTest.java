/*
 * Runs a deep link's search page through three steps: ContentListFlattener turns the page into an
 * Observable of its items, NonClipFilter drops clips, and ContentIdExtractor maps each item to its
 * contentId. toList().blockingGet() collects the result synchronously.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.search.SearchPage;
import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The steps that turn a deep link's search page into the content it opens. */
public class DeeplinkPipelineRulesTest {

    private static ContentData content(String id, ContentData.ContentType type) {
        ContentData data = new ContentData();
        data.contentId = id;
        data.contentType = type;
        return data;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPageBecomesTheIdsOfItsNonClipItemsInOrder() {
        SearchPage page = new SearchPage(3, Arrays.asList(
                content("ep-1", ContentData.ContentType.EPISODE),
                content("clip-1", ContentData.ContentType.CLIP),
                content("mv-1", null)), false);
        // The result of apply is cast to Observable<Object>, and the annotation silences the
        // unchecked warning this raises.
        List<Object> ids = ((Observable<Object>) ContentListFlattener.INSTANCE.apply(page))
                .filter(NonClipFilter.INSTANCE)
                .map(ContentIdExtractor.INSTANCE)
                .toList().blockingGet();
        // clip-1 is dropped, mv-1 passes the filter even with no content type, and the items keep
        // their order.
        assertEquals(Arrays.asList("ep-1", "mv-1"), ids);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEmptyPageEmitsNothing() {
        Observable<Object> items = (Observable<Object>) ContentListFlattener.INSTANCE.apply(new SearchPage(0, new ArrayList<>(), false));
        // A page with an empty list gives an Observable that completes without emitting anything.
        assertTrue(items.isEmpty().blockingGet());
        assertFalse(NonClipFilter.INSTANCE.test(content("c", ContentData.ContentType.CLIP)));
    }
}
