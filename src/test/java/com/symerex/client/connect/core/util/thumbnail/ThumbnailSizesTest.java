/*
 * Checks ThumbnailSizes.matchWidth, which the tests expect to return the smallest configured tier
 * whose width is at least the one asked for. When no tier covers the width, they expect the
 * largest tier, XXL. The helper builds tiers 100, 300, 600, 900 and 1200 wide, with L optionally
 * left out.
 */
package com.symerex.client.connect.core.util.thumbnail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which configured thumbnail size a view width asks the server for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThumbnailSizesTest {

    private static ThumbnailSizes sizes(boolean withLarge) {
        ThumbnailSizes sizes = new ThumbnailSizes();
        sizes.setT(new Size(100f, 150f));
        sizes.setM(new Size(300f, 450f));
        if (withLarge) {
            sizes.setL(new Size(600f, 900f));
        }
        sizes.setXl(new Size(900f, 1350f));
        sizes.setXxl(new Size(1200f, 1800f));
        return sizes;
    }

    @Test
    public void aWidthGetsTheSmallestTierThatCoversIt() {
        ThumbnailSizes sizes = sizes(true);
        assertEquals(100f, sizes.matchWidth(100f).getWidth(), 0f);
        // 101 is just past T's 100, so M at 300 is the match.
        assertEquals(300f, sizes.matchWidth(101f).getWidth(), 0f);
        assertEquals(600f, sizes.matchWidth(450f).getWidth(), 0f);
        // 1000 exceeds XL's 900, so the answer is XXL at 1200.
        assertEquals(1200f, sizes.matchWidth(1000f).getWidth(), 0f);
    }

    @Test
    public void widthsNoTierCoversFallBackToTheLargest() {
        assertEquals(1200f, sizes(true).matchWidth(5000f).getWidth(), 0f);
        // A negative width is expected to give the largest tier, not the smallest.
        assertEquals(1200f, sizes(true).matchWidth(-1f).getWidth(), 0f);
        // Without L, the ranges of L and XL both go, so 450 and 700 fall back to XXL.
        assertEquals(1200f, sizes(false).matchWidth(450f).getWidth(), 0f);
        assertEquals(1200f, sizes(false).matchWidth(700f).getWidth(), 0f);
    }
}
