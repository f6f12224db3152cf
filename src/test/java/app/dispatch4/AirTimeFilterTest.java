/*
 * Checks an AirTimeFilter built with 1000, 5000 and 4000, tracing start times against the window
 * and suspension times against the third value.
 */
package app.dispatch4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;

import org.junit.Test;

/** Catch-up lists programs that started inside the window and whose catch-up has not been suspended before now. */
public class AirTimeFilterTest {

    private static ContentData airing(long start, long suspension) {
        ContentData data = new ContentData();
        data.program = new ProgramData();
        data.program.start_time = start;
        data.program.suspension_time = suspension;
        return data;
    }

    @Test
    public void startInsideTheWindowAndNoEarlierSuspension() {
        AirTimeFilter filter = new AirTimeFilter(1000L, 5000L, 4000L);
        // Starts from 1000 to 4999 pass while 999 and 5000 fail, so the window includes its start
        // and excludes its end; a suspension of 0 counts as none.
        assertTrue(filter.test(airing(1000L, 0L)));
        assertTrue(filter.test(airing(4999L, 4000L)));
        assertFalse(filter.test(airing(999L, 0L)));
        assertFalse(filter.test(airing(5000L, 0L)));
        // A suspension at 4000 passes on the line above, but 3999 fails, so only a suspension
        // earlier than 4000 rejects a program.
        assertFalse(filter.test(airing(2000L, 3999L)));
    }
}
