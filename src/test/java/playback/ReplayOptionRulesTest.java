/*
 * Checks how ContentDataMapper turns programs and on-demand videos into ContentData, and how
 * ContentPredicates.isReplayable judges the result. A shared helper builds one series program for
 * a given time window. Each test maps a program or a video and asserts on the asset flag,
 * replayability, episode, language or media info.
 */
package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The rules by which the start-over and deep-link pickers rank and keep content. */
public class ReplayOptionRulesTest {

    /**
     * Start and end go into start_time and end_time unchanged. The id, channel and "series"
     * category are fixed, and the catch-up flag keeps its default.
     */
    private static ProgramData program(long start, long end) {
        ProgramData p = new ProgramData();
        p.id = "p";
        p.channel_id = "ch";
        p.start_time = start;
        p.end_time = end;
        p.category = Collections.singletonList("series");
        return p;
    }

    @Test
    public void endedCatchupProgramIsAnAssetAndReplayableWhileAPlainAiringIsNeither() {
        ProgramData ended = program(1000, 2000);
        // Both programs share the 1000–2000 window, so the asset and replay results differ only
        // through this flag.
        ended.is_catchup_enabled = true;
        ContentData catchup = ContentDataMapper.fromProgram(ended);
        assertTrue(catchup.isAssetProgram());
        assertTrue(ContentPredicates.isReplayable(catchup));

        ContentData plain = ContentDataMapper.fromProgram(program(1000, 2000));
        assertFalse(plain.isAssetProgram());
        assertFalse(ContentPredicates.isReplayable(plain));
        assertEquals("episode", plain.getMediaType());
    }

    @Test
    public void programNamesItsEpisodeAndLanguageFromItsSharedRef() {
        ProgramData p = program(1000, 2000);
        p.shared_ref_id = "sr1";
        p.series_id = "s1";
        p.audio_lang = "fra";
        ContentData data = ContentDataMapper.fromProgram(p);
        assertEquals("sr1", data.getEpisode().id);
        assertEquals("s1", data.getEpisode().series_id);
        assertEquals("fra", data.language);
        // Without shared_ref_id no episode is built, even though the program has id "p". The
        // episode's id comes from shared_ref_id.
        assertNull(ContentDataMapper.fromProgram(program(1000, 2000)).getEpisode());
    }

    @Test
    public void videoIsReplayableAndCarriesItsFirstMedia() {
        VideoOnDemandData vod = new VideoOnDemandData();
        vod.id = "v1";
        // The first entry's "16:9" is asserted below, so mapping keeps the first media of the
        // list. A video with no media list set gets no media info.
        vod.media = Arrays.asList(new MediaData("hls", "vod", "m1", "16:9"), new MediaData("dash", "vod", "m2", "4:3"));
        ContentData video = ContentDataMapper.fromVod(vod);
        assertTrue(ContentPredicates.isReplayable(video));
        assertTrue(video.hasMediaInfo());
        assertEquals("16:9", video.mediaInfo.media_aspect_ratio);
        assertFalse(ContentDataMapper.fromVod(new VideoOnDemandData()).hasMediaInfo());
    }
}
