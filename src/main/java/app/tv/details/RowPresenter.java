package app.tv.details;

import androidx.leanback.widget.ListRowPresenter;

/**
 * The presenter of a paged content row (app.rows.ContentRowAdapter.presenter): a leanback list
 * row presenter; each kind of paged row has its own (CatchupPager: details.ProgramRowPresenter).
 */
public abstract class RowPresenter extends ListRowPresenter {
}
