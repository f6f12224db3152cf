/*
 * Builds a 100 px square RecyclerView whose rows are each 40 px high, lays it out, sends
 * ScrollEndListener one scroll event and counts how often its callback runs. With 2 rows the last
 * ends at 80 px and the test expects one call. With 3 or 10 rows a row reaches past the 100 px
 * edge and the test expects none.
 */
package com.symerex.client.connect.mobile.epg.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The filter list asks for more only once its last row is wholly on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollEndListenerTest {

    /**
     * Returns the callback count for a list of the given row count, after exactly one onScrolled
     * call.
     */
    private static int endsAfterLayout(int rows) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // A fixed 40 px height makes the fit exact: 2 rows end at 80 px and 3 rows at 120
                // px, past the bottom.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        });
        // Measure and layout run before onScrolled so the layout manager has placed its rows
        // before the listener looks at them.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        // An array cell lets the lambda increment a count that a captured local could not change.
        int[] ends = {0};
        new ScrollEndListener(() -> {
            ends[0]++;
            // The callback is a Kotlin function type, so the Java lambda has to return Unit.
            return kotlin.Unit.INSTANCE;
        }).onScrolled(list, 0, 10);
        return ends[0];
    }

    @Test
    public void firesWhenTheLastRowIsWhollyVisibleOnly() {
        assertEquals(1, endsAfterLayout(2));
        assertEquals(0, endsAfterLayout(3));
        assertEquals(0, endsAfterLayout(10));
    }
}
