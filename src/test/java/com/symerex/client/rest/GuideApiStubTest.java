package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SearchResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.server.StubServer;

/** The guide API's answers, read into the app's DTOs and mapped to ContentData, against the stub backend. */
public class GuideApiStubTest {
    private static GuideAPI guide;

    @BeforeClass
    public static void setUp() {
        StubServer.stop();
        guide = new Retrofit.Builder().baseUrl(StubServer.start())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(GuideAPI.class);
    }

    @AfterClass
    public static void tearDown() {
        StubServer.stop();
    }

    private static Map<String, String> query(String q, String refTypes) {
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("ref_types", refTypes);
        return params;
    }

    @Test
    public void searchHitsBecomeContentOfTheirKind() {
        SearchDetailsResponse programs = guide.searchDetails(null, query("harbor tonight", "program")).blockingFirst();
        assertFalse(programs.hits.isEmpty());
        assertEquals(programs.hits.size(), programs.total);
        for (SearchHitDetails hit : programs.hits) {
            ContentData data = ContentDataMapper.fromSearchResult(hit.result);
            assertEquals(ContentData.Type.PROGRAM, data.type);
            assertEquals("ch-101", data.getChannelId());
            assertTrue(data.getEndTime() > data.getStartTime());
        }
        SearchDetailsResponse series = guide.searchDetails(null, query("harbor tonight", "series")).blockingFirst();
        assertEquals(ContentData.Type.SERIES, ContentDataMapper.fromSearchResult(series.hits.get(0).result).type);
    }

    @Test
    public void sharedSearchGroupsAiringsUnderOneSharedRef() {
        SearchResponse shared = guide.searchWithSharedGrouping(null, query("harbor tonight", "program")).blockingFirst();
        assertEquals(1, shared.shared_refs.size());
        ContentData data = ContentDataMapper.fromSharedRef(shared.shared_refs.get(0));
        assertEquals(ContentData.Type.SHARED_REF, data.type);
        assertNotNull(data.getAirings());
        assertEquals(data.getChildren().size(), data.getAirings().size());
    }

    @Test
    public void programsOfAChannelCarryTheirTimes() {
        ProgramResponse response = guide.getProgramByIds("ch-103", null).blockingFirst();
        assertFalse(response.programs.isEmpty());
        for (ProgramData program : response.programs) {
            assertEquals("ch-103", program.channel_id);
            assertTrue(program.end_time > program.start_time);
        }
    }
}
