/*
 * Checks the paging of ContentDataSource through a subclass that serves numbered items. query
 * loads the first page, load fetches the next page at the advanced offset, and fetch starts again
 * from offset zero. hasMore() turns false once the subclass clears hasMore or a limit is reached,
 * and setLimit also caps the page size.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Paging of ContentDataSource: page index, offset, limit and reset. */
public class ContentDataSourceTest {

    /** Serves pages of pageSize numbered items from a list of total items. */
    private static final class NumberSource extends ContentDataSource<Integer> {
        /**
         * Records the offset that each load call sees, so the test can check the sequence 0, 4, 8
         * and the reset to 0.
         */
        final List<Integer> offsetsSeen = new ArrayList<>();

        NumberSource() {
            super(Type.SEARCH_RESULT, Integer.class);
        }

        /**
         * Serves the items from offset up to offset + pageSize, capped at total, and keeps hasMore
         * while items remain; with total 10, page size 4 and offset 8, it serves items 8 and 9 and
         * clears hasMore.
         */
        @Override
        public Observable<ContentData> load(Integer total) {
            offsetsSeen.add(offset);
            int end = Math.min(offset + pageSize, total);
            hasMore = end < total;
            List<ContentData> page = new ArrayList<>();
            for (int i = offset; i < end; i++) {
                ContentData data = new PlainContentData();
                data.id = Integer.toString(i);
                page.add(data);
            }
            return Observable.fromIterable(page);
        }
    }

    @Test
    public void queryAdvancesPagesUntilTheSourceHasNoMore() {
        NumberSource source = new NumberSource();
        source.setPageSize(4);
        assertEquals(4, source.query(10).toList().blockingGet().size());
        // After the first page, the index points at the next page.
        assertEquals(1, source.pageIndex);
        assertFalse(source.loading);
        assertEquals(4, source.load().toList().blockingGet().size());
        // The third page starts at offset 8, with only items 8 and 9 left.
        assertEquals("8", source.load().blockingFirst().id);
        assertFalse(source.hasMore());
        assertEquals(List.of(0, 4, 8), source.offsetsSeen);

        source.fetch(10).blockingSubscribe();
        assertEquals("fetch starts again at the first page", 0, (int) source.offsetsSeen.get(3));
    }

    @Test
    public void limitCapsPageSizeAndEndsPaging() {
        NumberSource source = new NumberSource();
        source.setPageSize(20);
        source.setLimit(6);
        // setLimit(6) lowers the page size of 20 to the limit.
        assertEquals(6, source.pageSize);
        source.query(100).blockingSubscribe();
        // The subclass still reports more items (6 of 100 were served), but hasMore() is false
        // because the limit has been reached.
        assertTrue(source.hasMore);
        assertFalse("the limit is reached", source.hasMore());
    }
}
