package com.symerex.client.connect.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HDMIListenerTest {

    @Test
    public void plugBroadcastsTellTheCallbackOnlyWhenTheStateChanges() {
        HDMIListener listener = new HDMIListener();
        int[] changes = {0};
        listener.setCallback(() -> changes[0]++);
        Application context = RuntimeEnvironment.getApplication();

        listener.onReceive(context, new Intent("android.intent.action.HDMI_PLUG").putExtra("state", true));
        assertTrue(listener.isHdmiConnected());
        listener.onReceive(context, new Intent("HDMI_CABLE_CONNECTED"));
        assertEquals(1, changes[0]);

        listener.onReceive(context, new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
                .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0));
        assertFalse(listener.isHdmiConnected());
        assertEquals(2, changes[0]);
    }

    @Test
    public void vendorBroadcastWithoutPresentationDisplayReadsDisconnected() {
        HDMIListener listener = new HDMIListener();
        Application context = RuntimeEnvironment.getApplication();
        listener.onReceive(context, new Intent("HDMI_CABLE_CONNECTED"));

        listener.onReceive(context, new Intent("com.samsung.wfd.STATE_CHANGED"));

        assertFalse(listener.isHdmiConnected());
    }
}
