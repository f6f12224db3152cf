/*
 * Checks that applyConfiguration only ever turns a ContentRequest's enabled flag on.
 */
package app.series;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tv.inline.InlineOptions;

public class ContentRequestTest {

    @Test
    public void inlineConfigurationCanTurnPlaybackOnButNeverBackOff() {
        ContentRequest<?> request = new ContentRequest<>("ref-1", "vod", "", false);
        InlineOptions off = new InlineOptions("network-a");
        InlineOptions on = new InlineOptions(null);
        on.enabled = true;

        // Options not marked enabled leave the request off.
        request.applyConfiguration(off);
        assertFalse(request.getEnabled());

        // Once enabled is true, later options without it keep getEnabled() true.
        request.applyConfiguration(on);
        request.applyConfiguration(off);
        assertTrue(request.getEnabled());
    }
}
