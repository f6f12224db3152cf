package com.symerex.client.connect.core.util.tinydancer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FpsMeterTest {

    @After
    public void stopMeter() {
        FpsMeter.getInstance().stop();
    }

    @Test
    public void showsTheFramesOfEachFullSecondAndNothingWhileStopped() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        FpsMeter meter = FpsMeter.getInstance();
        meter.attach(container);
        TextView label = (TextView) container.getChildAt(0);
        meter.start();

        // Frames at 0, 0.5 s and 0.9 s: the second is not over, nothing is shown yet.
        meter.doFrame(0L);
        meter.doFrame(500_000_000L);
        meter.doFrame(900_000_000L);
        assertEquals("", label.getText().toString());

        // The frame at 1 s closes the window with four frames counted.
        meter.doFrame(1_000_000_000L);
        assertEquals("4 fps", label.getText().toString());

        // Once stopped, frames no longer count.
        meter.stop();
        meter.doFrame(2_500_000_000L);
        assertEquals("4 fps", label.getText().toString());
    }
}
