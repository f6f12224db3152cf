/*
 * SimplifiedSeriesRecording folds the backend's per-channel rows of one series into a single set
 * of options. updateFromRecording adds each row's channel to a set and overwrites the scalar
 * options with that row's values. It rejects a row from another series without changing anything.
 * Equality and the hash compare the channel set together with the settings.
 */
package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.SeriesRecording;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** A series recording's options as the app merges them from the backend's per-channel rows. */
public class SeriesRecordingRulesTest {

    /**
     * post_roll_duration arrives as a string, so the merge must parse it into whole seconds.
     */
    private static SeriesRecording row(String seriesId, String channel, String postRoll, int keepAtMost, boolean repeats) {
        SeriesRecording r = new SeriesRecording();
        r.series_id = seriesId;
        r.channel_id = channel;
        r.post_roll_duration = postRoll;
        r.keep_at_most = keepAtMost;
        r.allow_repeat_recording = repeats;
        return r;
    }

    @Test
    public void rowsOfOneSeriesMergeChannelsAndTakeTheLastRowsOptions() {
        SimplifiedSeriesRecording options = new SimplifiedSeriesRecording("s-lanterns");
        // -1 stands for keeping every episode until a row sets a limit.
        assertEquals("a new series recording keeps every episode", -1, options.getKeepAtMost());

        options.updateFromRecording(row("s-lanterns", "ch-103", "300", 5, true));
        // This row's "30.5" does not parse as whole seconds and yields 0; its keep-at-most of 3
        // and repeats false replace the first row's 5 and true.
        options.updateFromRecording(row("s-lanterns", "ch-104", "30.5", 3, false));
        assertEquals(new HashSet<>(Arrays.asList("ch-103", "ch-104")), options.getChannelIds());
        assertEquals("a post-roll that is not whole seconds is none", 0, options.getPostRollDuration());
        assertEquals(3, options.getKeepAtMost());
        assertFalse(options.getAllowRepeatRecording());

        // A row of another series throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> options.updateFromRecording(row("s-tides", "ch-103", "0", 1, false)));
        // The rejected row added no channel, so the set still holds two.
        assertEquals(2, options.getChannelIds().size());
    }

    @Test
    public void optionsAreEqualOnlyWithTheSameChannelsAndSettings() {
        // Duplicate channels collapse in the set, so [ch-1, ch-2, ch-1] equals [ch-2, ch-1].
        SimplifiedSeriesRecording a = new SimplifiedSeriesRecording("s-1", true, 60, Arrays.asList("ch-1", "ch-2", "ch-1"), 4, false);
        SimplifiedSeriesRecording b = new SimplifiedSeriesRecording("s-1", true, 60, Arrays.asList("ch-2", "ch-1"), 4, false);
        assertTrue(a.equals(b));
        assertEquals(a.hashCode(), b.hashCode());
        // getChannelIds returns b's own set, so adding to it changes b's equality with a.
        b.getChannelIds().add("ch-3");
        assertNotEquals(a, b);
    }
}
