/*
 * Checks scrollToLast and scrollToFirst from ScrollUtilsKt on a list of 50 rows, each 100 px tall,
 * inside a 300 by 450 px RecyclerView. scrollToLast brings the last laid-out row to the top.
 * scrollToFirst aligns the first laid-out row's top with the list's top, even when that row is
 * partly scrolled away. A list without children is left alone. layout() measures and lays out the
 * list by hand after each change, because the tests run no frames of their own.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bringing the first or the last laid-out row of a list to its top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollUtilsTest {

    private RecyclerView list;
    private LinearLayoutManager layoutManager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows are plain views with a fixed height of 100, so row positions follow
                // directly from the scroll offset.
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        // At 450 px high, rows 0 to 3 show in full and row 4 is cut off at the bottom edge.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 450));
        layout();
    }

    /**
     * Exact 300 by 450 measure specs keep every layout pass the same size as the content view.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 450);
    }

    @Test
    public void theLastLaidOutRowMovesToTheTop() {
        // The last child is the row cut off at the bottom, and scrollToLast must put its top at 0.
        int last = list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1));
        ScrollUtilsKt.scrollToLast(list);
        layout();
        assertEquals(last, layoutManager.findFirstVisibleItemPosition());
        assertEquals(0, layoutManager.findViewByPosition(last).getTop());
    }

    @Test
    public void theFirstLaidOutRowIsAlignedToTheTop() {
        // Scrolling 1050 px leaves row 10 spanning -50 to 50, so it is the first laid-out row,
        // half hidden.
        list.scrollBy(0, 1050);
        layout();
        // Aligning row 10 with the top moves the list back 50 px, so row 10's top becomes 0.
        ScrollUtilsKt.scrollToFirst(list);
        layout();
        assertEquals(10, layoutManager.findFirstVisibleItemPosition());
        assertEquals(0, layoutManager.findViewByPosition(10).getTop());
    }

    @Test
    public void aListWithoutRowsIsLeftAlone() {
        // This list has no adapter and no layout manager, so it has no children, and both calls
        // must return without effect or exception.
        RecyclerView empty = new RecyclerView(list.getContext());
        ScrollUtilsKt.scrollToLast(empty);
        ScrollUtilsKt.scrollToFirst(empty);
        assertEquals(0, empty.getChildCount());
    }
}
