package app.cymevan;

import android.content.Context;

import androidx.leanback.widget.I_2;
import androidx.leanback.widget.J_2;
import androidx.leanback.widget.M;
import androidx.leanback.widget.y_2;

import app.tv.filter.AdData;
import app.tv.filter.ContentPresenter;
import app.tv.filter.InlineRowPresenter;
import app.tv.filter.RowPresenterWrapper;

/**
 * Checks run in order and the first type match wins; unmatched items fall back to
 * defaultPresenter, so a() never returns null.
 */
public final class CymeVanPresenterSelector extends J_2 {

    public final ContentPresenter contentPresenter;
    public final InlineRowPresenter adPresenter;
    public final InlineRowPresenter defaultPresenter;
    public final InlineRowPresenter headerPresenter;
    public final I_2[] presenters;

    public CymeVanPresenterSelector(Context context, SectionsBaseFragment fragment) {
        M titlePresenter = new M(2131624002, true);

        contentPresenter = new ContentPresenter(fragment);

        adPresenter = new InlineRowPresenter(0, 0);
        adPresenter.selectedPosition = -1;
        adPresenter.horizontalSpacing = -1;
        adPresenter.rightMargin = 0;
        adPresenter.maxItemsPerRow = 6;
        adPresenter.negativeTopMargin = 2131167178;
        // adPresenter and headerPresenter take their horizontal spacing from the same dimension
        // resource.
        adPresenter.horizontalSpacing = context.getResources().getDimensionPixelSize(2131166825);

        defaultPresenter = new InlineRowPresenter();
        // defaultPresenter and headerPresenter share one title presenter instance.
        defaultPresenter.rowHeaderPresenter = titlePresenter;

        headerPresenter = new InlineRowPresenter();
        headerPresenter.horizontalSpacing = context.getResources().getDimensionPixelSize(2131166825);
        headerPresenter.rowHeaderPresenter = titlePresenter;

        presenters = new I_2[]{defaultPresenter, headerPresenter, adPresenter};

    }

    @Override
    public final I_2 a(Object item) {
        if (item instanceof RowPresenterWrapper) {
            return headerPresenter;
        }
        if (item instanceof AdData) {
            return adPresenter;
        }
        if (item instanceof y_2) {
            return defaultPresenter;
        }
        if (item instanceof ContentPresenter.Item) {
            return contentPresenter;
        }
        return defaultPresenter;
    }

    @Override
    public final I_2[] b() {
        return presenters;
    }
}
