/*
 * Drives RoomEventStore and its Room DAO together over one database. Inserted events are read back
 * as NEW, and a batch of two is marked PUBLISHING through recordOperationWithStatus. A second
 * store created on the same database counts that batch as pending again. Deleting the sent batch
 * and then the oldest row empties the table.
 */
package com.symerex.client.reta.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.symerex.client.reta.android.database.RetaRoomDatabase;
import com.symerex.client.reta.error.RetaOperation;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stored events wait, go out in batches, come back when a batch was left unsent, and leave when sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomEventStoreTest {

    @Test
    public void aBatchLeftBeingSentWaitsAgainInTheNextRunAndSentEventsLeave() {
        Context context = RuntimeEnvironment.getApplication();
        RetaRoomDatabase database = RetaRoomDatabase.getDatabase(context, "");
        RoomEventStore store = new RoomEventStore(database, null, context, "", 60, null);
        assertFalse(store.insert("{\"event_name\":\"Viewed Screen\"}"));
        assertFalse(store.insert("{\"event_name\":\"Playback Started\"}"));
        assertFalse(store.insert("{\"event_name\":\"Error\"}"));

        List<StoredEvent> batch = database.eventDao().getEvents(2, EventStatus.NEW.getValue());
        assertEquals("{\"event_name\":\"Viewed Screen\"}", batch.get(0).getEventString());
        assertFalse(store.recordOperationWithStatus(RetaOperation.UPDATE_NEW_PUBLISH, batch, EventStatus.PUBLISHING));
        // In the store that marked the batch, only the third event is pending once the other two
        // are PUBLISHING.
        assertEquals(1, store.pendingCount());
        assertEquals(3, store.eventCount());

        RoomEventStore nextRun = new RoomEventStore(database, null, context, "", 60, null);
        // The new store's pending count includes both PUBLISHING rows, so a batch left mid-send is
        // sent again.
        assertEquals(3, nextRun.pendingCount());

        assertFalse(nextRun.recordOperation(RetaOperation.DELETE_SUCCESS_POST_TO_SERVER, batch));
        assertEquals(1, nextRun.eventCount());
        database.eventDao().deleteOldest();
        assertEquals(0, nextRun.eventCount());
    }
}
