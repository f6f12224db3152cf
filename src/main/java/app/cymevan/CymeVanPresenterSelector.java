/*
 * Picks the leanback presenter for each row or item of the inline content screen by the item's
 * runtime type, from four presenters built once in the constructor. Two of the row presenters
 * share one header presenter, and getPresenters hands out the same array of all four.
 */
package app.cymevan;

import android.content.Context;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;

import app.tv.filter.AdData;
import app.tv.filter.ContentPresenter;
import app.tv.filter.InlineRowPresenter;
import app.tv.filter.RowPresenterWrapper;

public final class CymeVanPresenterSelector extends PresenterSelector {

    public final ContentPresenter contentPresenter;
    public final InlineRowPresenter adPresenter;
    public final InlineRowPresenter defaultPresenter;
    public final InlineRowPresenter headerPresenter;
    public final Presenter[] presenters;

    public CymeVanPresenterSelector(Context context, SectionsBaseFragment fragment) {
        // One header presenter serves both the default and the header row presenters below.
        RowHeaderPresenter titlePresenter = new RowHeaderPresenter(2131624002, true);

        contentPresenter = new ContentPresenter(fragment);

        adPresenter = new InlineRowPresenter(0, 0);
        adPresenter.selectedPosition = -1;
        adPresenter.horizontalSpacing = -1;
        adPresenter.rightMargin = 0;
        adPresenter.maxItemsPerRow = 6;
        adPresenter.negativeTopMargin = 2131167178;
        adPresenter.horizontalSpacing = context.getResources().getDimensionPixelSize(2131166825);

        defaultPresenter = new InlineRowPresenter();
        defaultPresenter.setHeaderPresenter(titlePresenter);

        headerPresenter = new InlineRowPresenter();
        headerPresenter.horizontalSpacing = context.getResources().getDimensionPixelSize(2131166825);
        headerPresenter.setHeaderPresenter(titlePresenter);

        presenters = new Presenter[]{defaultPresenter, headerPresenter, adPresenter, contentPresenter};

    }

    @Override
    public final Presenter getPresenter(Object item) {
        // The checks run in this order, so a RowPresenterWrapper gets the header presenter even if
        // it is also a ListRow.
        if (item instanceof RowPresenterWrapper) {
            return headerPresenter;
        }
        if (item instanceof AdData) {
            return adPresenter;
        }
        if (item instanceof ListRow) {
            return defaultPresenter;
        }
        if (item instanceof ContentPresenter.Item) {
            return contentPresenter;
        }
        // Any other item gets the default row presenter, null included, since instanceof is false
        // for null.
        return defaultPresenter;
    }

    @Override
    public final Presenter[] getPresenters() {
        // The same array is returned on every call, and it lists every presenter getPresenter can
        // return.
        return presenters;
    }
}
