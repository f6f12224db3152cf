/*
 * Checks, with Robolectric's application as the context, when HeartBeatStorage.tryRecordHeartBeat
 * accepts a beat: each key keeps its own last accepted time, and a later call for that key passes
 * only once at least a full day has gone by since it.
 */
package heartbeat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A heartbeat is recorded at most once a day per key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeartBeatStorageTest {

    /**
     * 86,400,000 ms, so start + DAY - 1 falls one millisecond short of a day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void aKeyBeatsFirstThenOnlyAfterAFullDay() {
        HeartBeatStorage storage = new HeartBeatStorage(RuntimeEnvironment.getApplication());
        long start = 1_700_000_000_000L;
        assertTrue(storage.tryRecordHeartBeat(start, "fire-core"));
        assertFalse(storage.tryRecordHeartBeat(start + DAY - 1, "fire-core"));
        assertTrue("another key has its own day", storage.tryRecordHeartBeat(start + 1, "fire-iid"));
        assertFalse("a clock moved back records nothing", storage.tryRecordHeartBeat(start - DAY, "fire-core"));
        assertTrue("exactly one day is due", storage.tryRecordHeartBeat(start + DAY, "fire-core"));
        // The beat accepted at start + DAY becomes the key's last one, so its next beat is due at
        // start + 2 * DAY.
        assertFalse(storage.tryRecordHeartBeat(start + DAY + 1, "fire-core"));
    }
}
