package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.tiles.TileConfig;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** What a service tile opens (TV home and sections) and when a multiview tile knows rating and genre. */
public class ContentDataServiceAndRatingTest {

    private static ExtendedMetaData meta(String name, String value) {
        ExtendedMetaData m = new ExtendedMetaData();
        m.field_name = name;
        m.field_value = value;
        return m;
    }

    private static OfferInfo offer(String id) {
        OfferInfo o = new OfferInfo();
        o.offer_id = id;
        return o;
    }

    @Test
    public void serviceTileOpensItsOffersAndScreenWithoutJsonSuffix() {
        Tile tile = new Tile();
        tile.id = "t1";
        tile.ref_id = "svc-9";
        tile.name = "Sports Pass";
        tile.extended_metadata_attributes = Arrays.asList(meta("type", "service"),
                meta("screen_configuration", "sports_home.json"));
        ContentData service = ContentDataMapper.fromTile(tile);
        service.offers = Arrays.asList(offer("o1"), null, offer("o2"));

        TileConfig config = service.getServiceId();
        assertEquals(ContentData.Type.SERVICE, service.type);
        assertEquals("Sports Pass", config.name);
        assertEquals("svc-9", config.refId);
        assertArrayEquals(new String[]{"o1", "o2"}, config.offerIds);
        assertEquals("sports_home", config.screenConfiguration);

        tile.extended_metadata_attributes = Collections.singletonList(meta("type", "service"));
        service.offers = null;
        TileConfig plain = service.getTileConfig();
        assertEquals("", plain.screenConfiguration);
        assertEquals(0, plain.offerIds.length);
    }

    @Test
    public void ratingAndGenreComeFromTheProgramElseTheLiteGuideEntry() {
        ProgramData program = new ProgramData();
        program.id = "p1";
        program.child_protection_rating = "TV-PG";
        program.genre_list = Collections.singletonList("drama");
        ContentData full = ContentDataMapper.fromProgram(program);
        assertTrue(full.hasRatingAndGenre());
        assertEquals("TV-PG", full.getContentRating());

        program.genre_list = Collections.emptyList();
        assertFalse(full.hasRatingAndGenre());

        ContentData lite = new PlainContentData();
        lite.liteProgram = new LiteProgramData();
        assertFalse(lite.hasRatingAndGenre());
        lite.liteProgram.setChildProtectionRating("TV-14");
        lite.liteProgram.genreList = Collections.singletonList("news");
        assertTrue(lite.hasRatingAndGenre());
        assertEquals(Collections.singletonList("news"), lite.genres());
    }
}
