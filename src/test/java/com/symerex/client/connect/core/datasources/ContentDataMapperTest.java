/*
 * Checks the factory methods of ContentDataMapper, which turn ProgramData, Recording, SharedRef,
 * search results and Tile objects into ContentData. Each test builds a backend object by hand,
 * then reads the mapped type, content type, duration and ids, or predicates such as isLive,
 * isRecording and isCatchUp. toContentType turns a ref type string into a ContentData.Type, or
 * into null when the string is not a known type.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRef;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The rules by which ContentDataMapper turns the backend's objects into ContentData. */
public class ContentDataMapperTest {

    /**
     * The channel id is derived from the id (p1 gives ch-p1), and the category list is the
     * varargs, so it is empty when none are given.
     */
    private static ProgramData program(String id, long start, long end, String... category) {
        ProgramData p = new ProgramData();
        p.id = id;
        p.channel_id = "ch-" + id;
        p.start_time = start;
        p.end_time = end;
        p.category = Arrays.asList(category);
        return p;
    }

    @Test
    public void programIsMovieOnlyWithMoviesCategoryAndTakesItsAiringAsDuration() {
        ContentData movie = ContentDataMapper.fromProgram(program("p1", 1000, 6400, "movies"));
        assertEquals(ContentData.Type.PROGRAM, movie.type);
        assertEquals(ContentData.ContentType.MOVIE, movie.contentType);
        // The duration is the airing's end minus its start: 6400 - 1000 = 5400.
        assertEquals(5400, movie.duration);
        assertEquals("ch-p1", movie.getChannelId());

        // A category other than movies gives EPISODE.
        ContentData episode = ContentDataMapper.fromProgram(program("p2", 0, 10, "series"));
        assertEquals(ContentData.ContentType.EPISODE, episode.contentType);
        assertTrue(episode.isProgram());
        assertFalse(episode.isRecording());
    }

    @Test
    public void recordingUsesRecordedSpanAndFallsBackToItsProgram() {
        Recording r = new Recording();
        r.id = "r1";
        r.start_time = 100;
        r.end_time = 200;
        r.recording_start_time = 90;
        r.recording_end_time = 260;
        ProgramData p = program("p1", 100, 200, "news");
        p.name = "Evening news";
        ContentData data = ContentDataMapper.fromRecording(r, p, true);
        assertEquals(ContentData.Type.INDIVIDUAL_RECORDING, data.type);
        // The duration comes from the recorded span rather than the airing: 260 - 90 = 170.
        assertEquals(170, data.duration);
        // The recording sets no name, so the name is taken from the program.
        assertEquals("Evening news", data.name);
        assertEquals("r1", data.contentId);   // the recording link and playability read it as the recording id (MediaPlaybackHelper)
        assertTrue(data.isCatchUp());
        assertTrue(data.isRecording());
        assertFalse("a recording is never live", data.isLive());

        // With a null recording, the result is the program mapped on its own.
        ContentData withoutRecording = ContentDataMapper.fromRecording(null, p, false);
        assertEquals(ContentData.Type.PROGRAM, withoutRecording.type);
    }

    @Test
    public void sharedRefKeepsProgramAndVodAssetsOnly() {
        SharedRef ref = new SharedRef();
        ref.id = "sr1";
        SharedRef.Asset airing = new SharedRef.Asset();
        airing.program = program("p1", 0, 10);
        SharedRef.Asset video = new SharedRef.Asset();
        video.vod = new VideoOnDemandData();
        video.vod.id = "v1";
        SharedRef.Asset empty = new SharedRef.Asset();
        // Three assets: one with a program, one with a vod and one with neither; the empty one is
        // not kept.
        ref.assets = Arrays.asList(airing, video, empty);

        ContentData data = ContentDataMapper.fromSharedRef(ref);
        assertEquals(ContentData.Type.SHARED_REF, data.type);
        // The children keep the asset order, so index 1 is the vod; only the program asset counts
        // as an airing.
        assertEquals(2, data.getChildren().size());
        assertEquals(1, data.getAirings().size());
        assertEquals("sr1", data.getSharedRefId());
        assertTrue(data.getChildren().get(1).isVod());

        ref.assets = Collections.singletonList(video);
        // With only a vod asset, getAirings returns null rather than an empty list.
        assertNull("no airings gives null", ContentDataMapper.fromSharedRef(ref).getAirings());
    }

    @Test
    public void searchResultPrefersSharedRefAndTileKindFollowsItsProperties() {
        SearchHitDetails.Result result = new SearchHitDetails.Result();
        // A result with nothing set maps to null.
        assertNull(ContentDataMapper.fromSearchResult(result));
        result.program = program("p1", 0, 10);
        assertEquals(ContentData.Type.PROGRAM, ContentDataMapper.fromSearchResult(result).type);
        // Once shared_ref is set, it wins over the program already on the result.
        result.shared_ref = new SharedRef();
        assertEquals(ContentData.Type.SHARED_REF, ContentDataMapper.fromSearchResult(result).type);

        Tile tile = new Tile();
        tile.ref_type = "vod";
        tile.id = "t1";
        assertEquals(ContentData.Type.VOD, ContentDataMapper.fromTile(tile).type);
        ExtendedMetaData type = new ExtendedMetaData();
        type.field_name = "TYPE";
        type.field_value = "service";
        // A TYPE entry of service overrides the ref type vod.
        tile.extended_metadata_attributes = Collections.singletonList(type);
        assertEquals(ContentData.Type.SERVICE, ContentDataMapper.fromTile(tile).type);
        tile.extended_metadata_attributes = null;
        tile.ref_type = null;
        // With neither metadata nor a ref type, the tile is EXTERNAL.
        assertEquals(ContentData.Type.EXTERNAL, ContentDataMapper.fromTile(tile).type);
        tile.action = "open";
        // Adding an action makes the same tile an ACTION_BUTTON.
        assertEquals(ContentData.Type.ACTION_BUTTON, ContentDataMapper.fromTile(tile).type);
    }

    @Test
    public void refTypeNamesTheKindAndAnyOtherNone() {
        assertEquals(ContentData.Type.SERIES, ContentDataMapper.toContentType("series"));
        assertEquals(ContentData.Type.SHARED_REF, ContentDataMapper.toContentType("shared_ref"));
        // Matching is case-sensitive, so Series gives null, as does a null ref type.
        assertNull(ContentDataMapper.toContentType("Series"));
        assertNull(ContentDataMapper.toContentType(null));
    }

    @Test
    public void programIsLiveOnlyWhileItAirs() {
        // The test works in epoch seconds, the same unit as the program's start and end.
        long now = System.currentTimeMillis() / 1000L;
        // A program is live only while now lies between its start and its end; a future airing and
        // a past airing are both not live.
        assertTrue(ContentDataMapper.fromProgram(program("a", now - 60, now + 60)).isLive());
        assertFalse(ContentDataMapper.fromProgram(program("b", now + 60, now + 120)).isLive());
        assertFalse(ContentDataMapper.fromProgram(program("c", now - 120, now - 60)).isLive());
    }
}
