/*
 * Checks when EmmPingSender queues a ping. The sfcode must appear in the list under
 * nol_emmsfcodelist, compared without regard to case, and a stored fpid is pinged only once the
 * TTL has passed since lastPingTime. setUp links a fresh set of objects to each other and to the
 * sender, then sets nol_sfcode and an EMM URL template. Each test adds its own keys and reads what
 * the uploader has queued.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nielsen.app.sdk.O_2;
import com.nielsen.app.sdk.a_2;
import com.nielsen.app.sdk.j_2;
import com.nielsen.app.sdk.v_2;
import com.nielsen.app.sdk.z_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** When the EMM ping goes out: only for an sfcode in the EMM list, and with a fresh fpid only after its TTL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmmPingSenderTest {
    private final EmmPingSender sender = new EmmPingSender();
    private final z_2 dictionary = new z_2();
    private final v_2 uploader = new v_2();

    @Before
    public void setUp() {
        j_2 sdk = new j_2();
        sdk.m = new O_2();
        sdk.n = new a_2();
        sdk.n.G = dictionary;
        sdk.o = uploader;
        dictionary.a = sdk;
        sender.sdk = sdk;
        sender.fpid = "";
        dictionary.n("nol_sfcode", "us");
        dictionary.n("nol_emmURL_app", "https://emm.example/{nol_sfcode}");
    }

    @Test
    public void pingIsQueuedForAListedSfcodeIgnoringCase() {
        dictionary.n("nol_emmsfcodelist", "[\"US\", \"uk\"]");

        assertTrue(sender.trySendEmmPing());
        assertEquals("https://emm.example/us", uploader.queued.get(0));
        assertFalse(dictionary.k.containsKey("nol_fpid"));
    }

    @Test
    public void noPingForAnSfcodeOutsideTheListOrAnUnreadableList() {
        dictionary.n("nol_emmsfcodelist", "[\"uk\"]");
        assertFalse(sender.trySendEmmPing());
        // A value that does not parse as a list is treated like a list without the sfcode.
        dictionary.n("nol_emmsfcodelist", "not json");
        assertFalse(sender.trySendEmmPing());
        assertTrue(uploader.queued.isEmpty());
    }

    @Test
    public void fpidPingWaitsForItsTtl() {
        dictionary.n("nol_emmsfcodelist", "[\"us\"]");
        dictionary.n("enableFpid", "true");
        dictionary.n("nol_fpidURL_app", "https://fpid.example/{nol_fpid}");
        dictionary.n("nol_emm_ttl", "3600");
        sender.fpid = "abc";
        sender.lastPingTime = String.valueOf(O_2.S());

        // When lastPingTime equals the value O_2.S() returns, the TTL of 3600 has not passed and
        // nothing goes out. Set 7200 below it, the gap exceeds the TTL and the fpid URL is queued
        // with abc in place of {nol_fpid}.
        assertFalse(sender.trySendEmmPing());

        sender.lastPingTime = String.valueOf(O_2.S() - 7200);
        assertTrue(sender.trySendEmmPing());
        assertEquals("https://fpid.example/abc", uploader.queued.get(0));
    }
}
