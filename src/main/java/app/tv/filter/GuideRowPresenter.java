package app.tv.filter;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/** The rows of the catch-up guide (EpgGuideFragment): list rows whose cards stand spacing pixels apart. */
public class GuideRowPresenter extends ListRowPresenter {

    /** The gap between the cards of a row, in pixels. */
    public int spacing;

    @Override
    protected void initializeRowViewHolder(RowPresenter.ViewHolder holder) {
        super.initializeRowViewHolder(holder);
        ((ListRowPresenter.ViewHolder) holder).getGridView().setItemSpacing(spacing);
    }
}
