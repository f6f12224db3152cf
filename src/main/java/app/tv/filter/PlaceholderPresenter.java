package app.tv.filter;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.RowPresenter;

/**
 * Draws a {@link PlaceholderItem}: an empty, unfocusable row as tall as the rows list, so the
 * last real row can scroll to the top. It has no header and no selection effect.
 */
public class PlaceholderPresenter extends RowPresenter {

    public PlaceholderPresenter() {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        View spacer = new View(parent.getContext());
        spacer.setFocusable(false);
        spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()));
        return new RowPresenter.ViewHolder(spacer);
    }

    @Override
    public boolean isUsingDefaultSelectEffect() {
        return false;
    }
}
