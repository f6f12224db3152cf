/*
 * Drives a program tile through a preview start and stop, checking that its two product images
 * hide and then return. It then checks that the key interceptor's boolean becomes the tile's
 * dispatch result.
 */
package com.symerex.client.connect.tv.live.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramTileViewTest {

    @Test
    public void previewHidesTheProductImagesAndTheInterceptorDecidesWhoGetsKeys() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco's state is static: another test's app may have set it up for its own context.
        Fresco.initialize(app);
        ProgramTileView tile = new ProgramTileView(app);
        assertEquals(com.symerex.client.connect.tv.R.id.program_tile, tile.getId());

        // Starting the preview hides both images, and stopping it makes them visible again.
        tile.start();
        assertEquals(View.GONE, tile.primaryImage.getVisibility());
        assertEquals(View.GONE, tile.secondaryImage.getVisibility());
        tile.stop();
        assertEquals(View.VISIBLE, tile.primaryImage.getVisibility());
        assertEquals(View.VISIBLE, tile.secondaryImage.getVisibility());

        List<KeyEvent> seen = new ArrayList<>();
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // This lambda returns the result of List.add, which is true, so the tile reports the key
        // as handled.
        tile.setKeyEventInterceptor(event -> seen.add(event));
        assertTrue(tile.dispatchKeyEvent(right));
        // Returning false makes dispatchKeyEvent return false. Both dispatches still reach an
        // interceptor, so two events are recorded.
        tile.setKeyEventInterceptor(event -> { seen.add(event); return false; });
        assertFalse(tile.dispatchKeyEvent(right));
        assertEquals(2, seen.size());
    }
}
