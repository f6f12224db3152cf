package details;

import app.tv.details.RowPresenter;

/**
 * The row presenter of a channel's catch-up programs (CatchupPager): a list row of program cards.
 */
public final class ProgramRowPresenter extends RowPresenter {
}
