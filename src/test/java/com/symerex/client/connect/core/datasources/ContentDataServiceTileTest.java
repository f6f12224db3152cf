/*
 * Checks the TileConfig that a service ContentData builds through getTileConfig and getServiceId,
 * and when isLiveProgram is true. The config takes the item's name or title, its refId or id, the
 * ids of its non-null offers, and its screen_configuration metadata. With no tile and no offers,
 * the offer ids are empty and the screen configuration is an empty string. A PROGRAM counts as
 * live only while the current time lies inside its airing.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.tiles.TileConfig;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** What a service tile opens (DeepLinkBuilder's service link, openServiceDetails) and which programs count as live. */
public class ContentDataServiceTileTest {

    private static OfferInfo offer(String id) {
        OfferInfo offer = new OfferInfo();
        offer.offer_id = id;
        return offer;
    }

    @Test
    public void serviceTileOpensItsOffersAndScreenConfigurationWithoutJson() {
        ContentData service = new ContentData();
        service.name = "Sports Pass";
        service.refId = "svc-1";
        // The null offer in the middle is skipped, which leaves o1 and o2 in their order.
        service.offers = Arrays.asList(offer("o1"), null, offer("o2"));
        ExtendedMetaData screen = new ExtendedMetaData();
        screen.field_name = "screen_configuration";
        screen.field_value = "sports_home.json";
        service.tile = new Tile();
        service.tile.extended_metadata_attributes = Collections.singletonList(screen);

        TileConfig config = service.getTileConfig();
        assertEquals("Sports Pass", config.name);
        assertEquals("svc-1", config.refId);
        assertArrayEquals(new String[] {"o1", "o2"}, config.offerIds);
        // The .json suffix is removed: sports_home.json becomes sports_home.
        assertEquals("sports_home", config.screenConfiguration);
    }

    @Test
    public void serviceWithoutTileOrOffersOpensTheDefaultScreenWithNoOffers() {
        ContentData service = new ContentData();
        service.id = "svc-2";
        service.title = "Kids";

        // With name and refId unset, the config falls back to the item's title and id.
        TileConfig config = service.getServiceId();
        assertEquals("Kids", config.name);
        assertEquals("svc-2", config.refId);
        // With no offers, offerIds is an empty array rather than null.
        assertEquals(0, config.offerIds.length);
        assertEquals("", config.screenConfiguration);
    }

    @Test
    public void onlyAProgramOnAirNowIsALiveProgram() {
        // Epoch seconds, matching the program's start and end times.
        long now = System.currentTimeMillis() / 1000L;
        ProgramData onAir = new ProgramData();
        onAir.start_time = now - 60;
        onAir.end_time = now + 60;
        ContentData program = new ContentData();
        program.type = ContentData.Type.PROGRAM;
        program.program = onAir;
        assertTrue(program.isLiveProgram());

        // An end just one second in the past is enough to stop being live.
        onAir.end_time = now - 1;
        assertFalse(program.isLiveProgram());
    }
}
