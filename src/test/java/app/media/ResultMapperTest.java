/*
 * Checks that ResultMapper, built with 2, null and a series id, turns a SeriesResponse into an
 * Observable whose first SearchPage lists the response's series. The result of apply is cast to
 * Observable<SearchPage>, and the unchecked suppression covers that cast.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.search.SearchPage;

import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesResponse;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Test;

import java.util.Collections;

/** The series call's answer as the page SeriesContent takes its first series from. */
public class ResultMapperTest {

    @Test
    @SuppressWarnings("unchecked")
    public void seriesAnswerBecomesOnePageOfTheSeriesFound() throws Throwable {
        SeriesData series = new SeriesData();
        series.id = "sh1";
        series.name = "The Show";
        SeriesResponse response = new SeriesResponse();
        response.inventories = Collections.singletonList(series);

        SearchPage page = ((Observable<SearchPage>) new ResultMapper<Object, Object>(2, null, "sh1").apply(response)).blockingFirst();

        assertEquals(1, page.total);
        assertEquals("sh1", page.items.get(0).id);
        // The series' id and name come through as the item's id and title, and total counts the
        // one series.
        assertEquals("The Show", page.items.get(0).title);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void seriesAnswerWithNoSeriesIsAnEmptyPage() throws Throwable {
        // A fresh SeriesResponse with no series added still yields a page, only with no items.
        SearchPage page = ((Observable<SearchPage>) new ResultMapper<Object, Object>(2, null, "x").apply(new SeriesResponse())).blockingFirst();
        assertTrue(page.items.isEmpty());
    }
}
