/*
 * Rows fragment that exposes its VerticalGridView and tracks the focused row. onCreateView looks
 * the grid up by id and fails fast if it is absent. onViewCreated adds the optional rowsAdapter
 * listener and then a listener that stores each selected position in focusedPosition. gridView is
 * cleared in onDestroyView, so it is only usable between view creation and destruction.
 */
package app.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;

public class VerticalRowsFragment extends RowsSupportFragment {
    public int selectedPosition = -1;

    /**
     * A selection listener for the grid, not a data adapter.
     */
    public OnChildViewHolderSelectedListener rowsAdapter;

    public VerticalGridView gridView;

    /** The row that has focus now (-1 before any): kept by the grid's selection listener. */
    public int focusedPosition = -1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        gridView = v.findViewById(R.id.container_list);
        if (gridView == null) {
            // Throwing here stops a missing grid from surfacing later as a null gridView in
            // onViewCreated.
            throw new IllegalStateException("Failed to find Vertical Grid View. Has Leanback " +
                "changed the view id?");
        }

        return v;
    }

    @Override
    public final void onDestroyView() {
        // Between onDestroyView and the next onCreateView, gridView is null.
        gridView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rowsAdapter must be assigned before the view is created, or it is never added. The
        // adapter is appended once per view creation.
        if (rowsAdapter != null) {
            gridView.addOnChildViewHolderSelectedListener(rowsAdapter);
        }
        // Each view creation adds this listener to a fresh grid. focusedPosition is not reset with
        // the view, so it keeps its last value until the new grid reports a selection.
        gridView.addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(androidx.recyclerview.widget.RecyclerView parent,
                    androidx.recyclerview.widget.RecyclerView.ViewHolder child, int position, int subposition) {
                focusedPosition = position;
            }
        });
    }
}
