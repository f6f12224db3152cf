/*
 * Tests BaseContentFragment2 as an adapter over loaded items. getCount is expected to be the
 * smaller of visibleCount and the list size, with visibleCount starting at 20, and 0 for a null
 * list. trackItemSelected is expected to write the item's title and position into AppLogger's
 * navigation info. The anonymous subclass only supplies getView, which returns the recycled view.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone content grid shows its loaded items a page at a time and records the picked one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseContentFragment2Test {

    private static BaseContentFragment2 grid(List<Object> items) {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        return new BaseContentFragment2(activity, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };
    }

    @Test
    public void showsOnePageUntilTheScreenRaisesTheVisibleCountAndNeverMoreThanItHolds() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            items.add(new ContentData());
        }
        BaseContentFragment2 adapter = grid(items);
        assertEquals(20, adapter.getCount());
        // From 20 to 40, still under the 45 items.
        adapter.visibleCount += 20;
        assertEquals(40, adapter.getCount());
        // visibleCount is now 60, but the count is capped at the 45 items held.
        adapter.visibleCount += 20;
        assertEquals(45, adapter.getCount());

        // A null list counts as empty instead of failing.
        assertEquals(0, grid(null).getCount());
    }

    @Test
    public void aPickedItemIsRecordedWithItsPosition() {
        ContentData picked = new ContentData();
        picked.title = "Picked Movie";
        List<Object> items = new ArrayList<>();
        items.add(new ContentData());
        items.add(picked);
        grid(items).trackItemSelected(1, picked);
        assertEquals("Picked Movie", AppLogger.getInstance().navigationInfo.TileName);
        // The position is stored as the text "1", not as a number.
        assertEquals("1", AppLogger.getInstance().navigationInfo.SelectedIndex);
    }
}
