/*
 * Exercises two cue stores and a text decoder, with all times in microseconds. ListCueStore shows
 * only the latest-started active cue. SortedCueStore shows every active cue, ordered by start and
 * then longest first. TextSubtitleDecoder runs a media3 SubripParser over one queued sample. cues
 * builds a single-text cue with its timing, and text reads a shown cue's text.
 */
package app.subtitle.cues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.media3.common.C;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;
import androidx.media3.extractor.text.subrip.SubripParser;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CueStoreRulesTest {

    /**
     * Wraps one text cue from startUs lasting durationUs; passing C.TIME_UNSET as the duration
     * gives a cue with no end.
     */
    private static CuesWithTiming cues(String text, long startUs, long durationUs) {
        List<Cue> list = Collections.singletonList(new Cue.Builder().setText(text).build());
        return new CuesWithTiming(list, startUs, durationUs);
    }

    private static String text(List<Cue> cues, int i) {
        return cues.get(i).text.toString();
    }

    @Test
    public void listStoreShowsOnlyTheLatestStartedCue() {
        ListCueStore store = new ListCueStore(0);
        // The tests expect addCue to report whether the added cue is shown at the given time: "a",
        // running from 0 to 3, is shown at 1.
        assertTrue(store.addCue(cues("a", 0, 3), 1));
        // The open-ended cue at 10 is not active at 1.
        assertFalse(store.addCue(cues("b", 10, C.TIME_UNSET), 1));
        // After time 1 the next change is 3, where "a" ends.
        assertEquals(3, store.getNextChangeTimeUs(1));
        assertEquals("a", text(store.getCuesAt(1), 0));
        assertTrue(store.getCuesAt(5).isEmpty());
        // At 5 nothing is shown, and the last change before it is the end of "a" at 3.
        assertEquals(3, store.getPreviousChangeTimeUs(5));
        // After 20 no change remains, since "b" never ends, and Long.MIN_VALUE reports that.
        assertEquals(Long.MIN_VALUE, store.getNextChangeTimeUs(20));
        // A cue inserted before one that already started at 12 is not the shown one.
        assertFalse(store.addCue(cues("c", 5, 100), 12));
        assertEquals("b", text(store.getCuesAt(12), 0));
        // "b" is still open at 12, so after the discard its start at 10 is still the previous
        // change.
        store.discardBefore(12);
        assertEquals(10, store.getPreviousChangeTimeUs(12));
    }

    @Test
    public void sortedStoreMergesOverlappingCuesLongestFirst() {
        // At 3, "first" (0 to 5), "long" (2 to 7) and "short" (2 to 4) are all active. "first"
        // leads because it starts earliest, and "long" precedes "short" because they start
        // together and it lasts longer.
        SortedCueStore store = new SortedCueStore();
        assertTrue(store.addCue(cues("short", 2, 2), 3));
        assertTrue(store.addCue(cues("long", 2, 5), 3));
        assertTrue(store.addCue(cues("first", 0, 5), 3));
        List<Cue> shown = store.getCuesAt(3);
        assertEquals(3, shown.size());
        assertEquals("first", text(shown, 0));
        assertEquals("long", text(shown, 1));
        assertEquals("short", text(shown, 2));
        // The nearest change after 3 is 4, the end of "short", and at 4 the previous change is 4
        // itself.
        assertEquals(4, store.getNextChangeTimeUs(3));
        assertEquals(4, store.getPreviousChangeTimeUs(4));
        // "short" ended at 4 and "first" at 5, so discarding before 6 leaves only "long", which
        // runs to 7.
        store.discardBefore(6);
        assertEquals("long", text(store.getCuesAt(6), 0));
        assertEquals(1, store.getCuesAt(6).size());
    }

    @Test
    public void textDecoderParsesASubripSample() throws Exception {
        TextSubtitleDecoder decoder = new TextSubtitleDecoder(new SubripParser());
        assertEquals("SubripParserDecoder", decoder.getName());
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        // One SubRip cue shown from 1 s to 2 s with the text "Hello".
        byte[] srt = "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n".getBytes(StandardCharsets.UTF_8);
        input.ensureSpaceForWrite(srt.length);
        input.data.put(srt);
        input.timeUs = 0;
        input.subsampleOffsetUs = Long.MAX_VALUE;
        decoder.queueInputBuffer(input);
        SubtitleOutputBuffer output = null;
        // The output may not be ready at once, so it is polled every 10 ms for at most 200 tries,
        // about 2 s.
        for (int i = 0; i < 200 && output == null; i++) {
            Thread.sleep(10);
            output = decoder.dequeueOutputBuffer();
        }
        assertNotNull(output);
        // At 1.5 s the cue is inside its 1 s to 2 s window; at 2.5 s it has ended and nothing is
        // shown.
        assertEquals("Hello", text(output.getCues(1_500_000), 0));
        assertTrue(output.getCues(2_500_000).isEmpty());
        output.release();
        decoder.release();
    }
}
