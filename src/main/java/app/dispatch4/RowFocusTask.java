/*
 * Runnable that re-applies the fragment's pending item position to the row at rowPosition,
 * reaching the fragment through the SelectionState it was given. When no view holder comes back
 * for that row, nothing happens. pendingRowPosition is read but left as it is.
 */
package app.dispatch4;

import androidx.leanback.widget.BaseGridView;

public final class RowFocusTask implements Runnable {

    public final EpgGuideFragment.SelectionState selectionState;
    public final int rowPosition;

    public RowFocusTask(EpgGuideFragment.SelectionState selectionState, int rowPosition) {
        this.selectionState = selectionState;
        this.rowPosition = rowPosition;
    }

    @Override
    public final void run() {
        EpgGuideFragment fragment = selectionState.fragment;
        CatchupPresenter.ViewHolder rowViewHolder = (CatchupPresenter.ViewHolder) fragment.r0(rowPosition);
        if (rowViewHolder != null) {
            int position = fragment.pendingRowPosition;
            BaseGridView gridView = rowViewHolder.p;
            gridView.U0.z1(position, false, 1);
            gridView.B0(fragment.pendingRowPosition);
        }
    }
}
