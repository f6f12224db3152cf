package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.cymevan.SectionsBaseFragment;
import app.recording.series.RecordOptionsFragment;

import com.symerex.client.connect.start.StartApp;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvShellJobsAppTest;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/** Recording from the TV start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvRecordingJobsAppTest {

    @After
    public void tearDown() {
        StubServer.paidForTest(false);
        StubServer.stop();
    }

    private static View focused(TVMainActivity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    private static String name(View v) {
        return v == null || v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
    }

    /**
     * With the channel bought (the test's own billing switch), the home's first card (Harbor Tonight, an episode of
     * s-harbor on ch-101, on now): center shows its info with Record focused, Record opens the series' options (the
     * channel that airs it), and their Record records the series: the episode on now records and the rule is kept; back on
     * the home, center on the card shows its info again.
     */
    @Test
    public void recordFromTheTvInfoOnABoughtChannelRecordsTheSeries() throws Exception {
        StubServer.paidForTest(true);   // tearDown sets it back
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.signIn(activity, "Alex");
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the info's Record", () -> "button_record".equals(name(focused(activity))));
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series options", () -> "series_options_action".equals(name(focused(activity))));
        assertTrue(TvShellJobsAppTest.screen(activity) instanceof RecordOptionsFragment);
        View options = TvShellJobsAppTest.screen(activity).requireView();
        assertEquals("Harbor News", ((TextView) options.findViewById(com.symerex.client.connect.mobile.R.id.series_options_secondary_view)).getText().toString());
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the series recorded", () -> RecordingManager.getSeriesRecording("s-harbor") != null
                && RecordingManager.recordingStorage.findRecordingByProgramId("p-1003") != null);
        // the stand-in lists it back
        RecordingManager.INSTANCE.queueRecordingRefresh("test", true).blockingAwait();
        assertEquals("ongoing", RecordingManager.recordingStorage.findRecordingByProgramId("p-1003").recording_status);
        assertNotNull(RecordingManager.getSeriesRecording("s-harbor"));
        // back on the home, center on the refocused card shows its info again, its record action now Cancel (action 6, a series episode)
        TvShellJobsAppTest.await("the home's card", () -> TvShellJobsAppTest.screen(activity) instanceof SectionsBaseFragment
                && focused(activity) instanceof DraweeCardView);
        StartApp.pressKey(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvShellJobsAppTest.await("the info again", () -> "button_record".equals(name(focused(activity))));
        assertEquals("Cancel", ((TextView) focused(activity)).getText().toString());
    }
}
