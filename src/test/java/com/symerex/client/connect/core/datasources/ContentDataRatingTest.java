/*
 * Checks hasRatingAndGenre, getContentRating and genres on ContentData. A mapped program needs
 * both a child protection rating and a non-empty genre list. With no program, both values come
 * from the LiteProgramData entry, and it too needs both of them set.
 */
package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;

import org.junit.Test;

import java.util.Collections;

/** When a multiview tile knows its rating and genre. */
public class ContentDataRatingTest {

    @Test
    public void ratingAndGenreComeFromTheProgramElseTheLiteGuideEntry() {
        ProgramData program = new ProgramData();
        program.id = "p1";
        program.child_protection_rating = "TV-PG";
        program.genre_list = Collections.singletonList("drama");
        ContentData full = ContentDataMapper.fromProgram(program);
        assertTrue(full.hasRatingAndGenre());
        assertEquals("TV-PG", full.getContentRating());

        // The mapped item keeps reading the program it holds, so emptying the list after mapping
        // turns the check false.
        program.genre_list = Collections.emptyList();
        assertFalse(full.hasRatingAndGenre());

        ContentData lite = new PlainContentData();
        lite.liteProgram = new LiteProgramData();
        // A fresh lite entry has neither a rating nor genres.
        assertFalse(lite.hasRatingAndGenre());
        lite.liteProgram.setChildProtectionRating("TV-14");
        lite.liteProgram.genreList = Collections.singletonList("news");
        assertTrue(lite.hasRatingAndGenre());
        // The genres come from the lite entry's genreList.
        assertEquals(Collections.singletonList("news"), lite.genres());
    }
}
