/*
 * Checks the pure rules behind the recording lists on hand-built data, with no Robolectric or
 * server. Each test builds recordings, content or a program response in memory and calls one rule
 * directly: a sort order, a URI-query filter, a response mapper or a content predicate. The
 * results are read straight from the returned values.
 */
package com.symerex.client.connect.core.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.Recording;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The recording lists' rules: the trash can's order, the series filter built from a page's query, a program lookup's answer. */
public class RecordingListRulesTest {

    /**
     * Only recording.soft_delete_time is set and program stays null, which also makes this the
     * content without program data in the last test.
     */
    private static ContentData deletedAt(long softDeleteTime) {
        ContentData data = new ContentData();
        data.recording = new Recording();
        data.recording.soft_delete_time = softDeleteTime;
        return data;
    }

    @Test
    public void trashCanListsTheLatestDeletedFirst() {
        List<ContentData> list = new ArrayList<>(Arrays.asList(deletedAt(100), deletedAt(300), deletedAt(200)));
        // The comparator sorts in descending order: 100, 300, 200 becomes 300, 200, 100.
        list.sort(new SoftDeleteTimeComparator());
        assertEquals(300, list.get(0).recording.soft_delete_time);
        assertEquals(200, list.get(1).recording.soft_delete_time);
        assertEquals(100, list.get(2).recording.soft_delete_time);
    }

    @Test
    public void seriesFilterKeepsRecordingsOfTheSeriesNamedInTheQuery() throws Throwable {
        SeriesQueryParams params = new SeriesQueryParams();
        // %2D is the percent-encoding of '-', so the first key reads back as "s-1". "bad=a=b"
        // holds two '=' signs, and "empty=" has no value.
        params.parseUri("recordings://series?s%2D1=Lanterns&bad=a=b&empty=&s-2=Tides");
        assertEquals("Lanterns", params.get("s-1"));
        assertNull("a pair with two '=' is dropped", params.get("bad"));
        assertNull("an empty value is not kept", params.get("empty"));

        Recording inSeries = new Recording();
        inSeries.series_id = "s-2";
        Recording other = new Recording();
        other.series_id = "s-9";
        // Keys are series ids: s-2 is in the query and passes, while s-9 is not and fails.
        assertTrue(params.test(inSeries));
        assertFalse(params.test(other));
    }

    @Test
    public void programLookupAnswersWithTheFirstProgramOrNothing() throws Throwable {
        ProgramResponse response = new ProgramResponse();
        response.programs = new ArrayList<>();
        // An empty program list maps to the Empty singleton, not a failure.
        assertEquals(Result2.Empty.INSTANCE, FirstProgramMapper.INSTANCE.apply(response));

        for (String id : Arrays.asList("p-1004", "p-1005")) {
            ProgramData program = new ProgramData();
            program.id = id;
            response.programs.add(program);
        }
        // With two programs, only the first (p-1004) becomes the ContentData in the Success.
        Result2.Success<?> found = (Result2.Success<?>) FirstProgramMapper.INSTANCE.apply(response);
        assertEquals("p-1004", ((ContentData) found.value).id);
    }

    @Test
    public void onlyContentWithProgramDataPassesTheProgramFilter() {
        ContentData program = new ContentData();
        program.program = new ProgramData();
        ContentData recordingOnly = deletedAt(100);
        // Passing requires a non-null program; recording data alone is not enough.
        assertTrue(RecordingConsumers.HAS_PROGRAM_DATA.test(program));
        assertFalse(RecordingConsumers.HAS_PROGRAM_DATA.test(recordingOnly));
    }
}
