package com.symerex.client.connect.core.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The playback seek bar's time-shift window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangedSeekBarTest {

    @Test
    public void anAppliedRangeMovesTheThumbIntoTheWindow() {
        RangedSeekBar bar = new RangedSeekBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat));
        bar.setMax(100);
        bar.setProgress(90);
        // Staged values change nothing until applied.
        bar.setStartValue(20);
        bar.setEndValue(60);
        assertEquals(90, bar.getProgress());

        bar.applyRange();
        assertEquals(20, bar.getStartRange());
        assertEquals(60, bar.getEndRange());
        assertEquals(60, bar.getProgress());

        bar.setProgress(5);
        bar.applyRange();
        assertEquals(20, bar.getProgress());
    }
}
