/*
 * Checks that LiveServicePredicate.INSTANCE accepts HLS_LIVESERVICE_HD but not its lowercase form,
 * so the match is case-sensitive, and that it rejects a different marker.
 */
package app.media3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LiveServicePredicateTest {

    @Test
    public void matchesOnlyTheUpperCaseLiveServiceMarker() throws Throwable {
        assertTrue(LiveServicePredicate.INSTANCE.test("HLS_LIVESERVICE_HD"));
        assertFalse(LiveServicePredicate.INSTANCE.test("hls_liveservice_hd"));
        assertFalse(LiveServicePredicate.INSTANCE.test("HLS_VOD"));
    }
}
