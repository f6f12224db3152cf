/*
 * Drives EpgStateHolder's filter and mode switches while a listener counts onRefreshSource calls.
 * It checks which calls notify, when needsReload reports true, and that selecting by display name
 * resolves against liveFilters. A second test checks that EpgProgramEntry equality, as a HashSet
 * uses it, depends on the program id and the start time.
 */
package com.symerex.client.connect.core.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.symerex.client.rest.data.ProgramData;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Filter selection and reload rules of the guide state, and when two program entries are one airing. */
public class EpgStateHolderTest {

    private static LiveFilter filter(String name) {
        LiveFilter filter = new LiveFilter();
        // Only display_name is set, because the test selects filters by that name.
        filter.display_name = name;
        return filter;
    }

    @Test
    public void selectingByNameNotifiesOnlyRealChangesAndMarksAReload() {
        EpgStateHolder state = new EpgStateHolder();
        LiveFilter sports = filter("Sports");
        state.liveFilters.add(filter("News"));
        state.liveFilters.add(sports);
        // A one-element array lets the anonymous listener raise a count that the test reads.
        int[] calls = new int[1];
        state.listeners.add(new EpgStateHolder.StateListener() {
            @Override
            public void onDataChanged() {
            }

            @Override
            public void onRefreshSource() {
                calls[0]++;
            }
        });

        // The first call returns true and clears isStartup, so the next call returns false until
        // something changes.
        assertTrue("the first load always loads", state.needsReload());
        assertFalse(state.isStartup);
        assertFalse(state.needsReload());

        state.selectFilter("Sports");
        assertSame(sports, state.getSelectedFilter());
        // Selecting the filter that is already selected does not notify again: two calls give one
        // notification.
        state.selectFilter("Sports");
        assertEquals(1, calls[0]);
        // The real change marks a reload for the next needsReload call.
        assertTrue(state.needsReload());

        state.selectFilter("Movies");
        // Clearing counts as a change (two notifications), and switching favourites-only on twice
        // adds only one more, for three.
        assertNull("an unknown name clears the selection", state.currentFilter);
        state.setFavoriteOnly(true);
        state.setFavoriteOnly(true);
        assertEquals(3, calls[0]);

        // Disabling clears active, notifies a fourth time and marks another reload.
        state.setEnabled(false);
        assertFalse(state.active);
        assertEquals(4, calls[0]);
        assertTrue(state.needsReload());
    }

    @Test
    public void entriesAreEqualForTheSameProgramAndStart() {
        ProgramData a = new ProgramData();
        a.id = "p1";
        a.start_time = 100;
        ProgramData sameAiring = new ProgramData();
        sameAiring.id = "p1";
        sameAiring.start_time = 100;
        ProgramData later = new ProgramData();
        later.id = "p1";
        later.start_time = 200;
        // Entries from two distinct ProgramData objects with the same id and start collapse to
        // one, so equals and hashCode follow those fields, not identity. A start of 200 instead of
        // 100 makes the entries unequal.
        Set<EpgProgramEntry> entries = new HashSet<>();
        entries.add(new EpgProgramEntry(a));
        entries.add(new EpgProgramEntry(sameAiring));
        assertEquals(1, entries.size());
        assertNotEquals(new EpgProgramEntry(a), new EpgProgramEntry(later));
    }
}
