/*
 * Binds two filter entries in turn to one view holder made by FilterOptionPresenter, and checks
 * the card's info text, tag and activated state after each bind. The second bind reuses the same
 * holder. It therefore also shows that a bind replaces the earlier entry's text and tag, and turns
 * off an activated state left by the previous entry.
 */
package com.symerex.client.connect.tv.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import app.pcd.tv.FilterListener;
import com.symerex.client.connect.core.pcd.PCDCarouselData;
import com.symerex.client.connect.core.pcd.PCDFilterData;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A PCD filter row's option cards: name in the info area, the option's key as the card's tag, selection marked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterOptionPresenterTest {

    @Test
    public void bindShowsTheOptionAndMarksTheSelectedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener's callbacks do nothing, because the test only looks at what a bind shows
        // and not at what a pick triggers.
        FilterListener listener = new FilterListener() {
            @Override public void applyFilter(PCDCarouselData module, PCDFilterData filterData) { }
            @Override public void onRefresh(PCDCarouselData module) { }
        };
        FilterOptionPresenter presenter = new FilterOptionPresenter(listener, "button");
        // The cast throws ClassCastException, failing the test, if the presenter makes any other
        // holder type. A FrameLayout from a set-up activity gives the card a parent with a real
        // context.
        FilterViewHolder holder = (FilterViewHolder) presenter.onCreateViewHolder(new FrameLayout(activity));

        // The entry's first argument comes back as the card's tag and its third as the info text.
        // The trailing true leads to an activated card.
        presenter.onBindViewHolder(holder, new PCDFilterData("SELECT_ALL", "", "All", Collections.emptyList(), true));
        assertEquals("All", holder.getCard().getInfoArea().getText().toString());
        assertEquals("SELECT_ALL", holder.getCard().getTag());
        assertTrue(holder.getCard().isActivated());

        presenter.onBindViewHolder(holder, new PCDFilterData("news", "news", "News", Collections.emptyList(), false));
        assertEquals("News", holder.getCard().getInfoArea().getText().toString());
        assertEquals("news", holder.getCard().getTag());
        assertFalse(holder.getCard().isActivated());
    }
}
