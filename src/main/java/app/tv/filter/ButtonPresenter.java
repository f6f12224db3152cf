package app.tv.filter;

import android.view.ViewGroup;
import android.widget.Button;

import androidx.leanback.widget.Presenter;

import app.cymevan.SectionsBaseFragment;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * One button of an aggregator section's button row (template button_horizontal): the item's
 * title on a focusable button. The row sits in the page's rows adapter, so a click reaches the
 * page's item listener, which opens the item (an action tile opens its sub-navigation).
 */
public final class ButtonPresenter extends Presenter {
    public final SectionsBaseFragment fragment;

    public ButtonPresenter(SectionsBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        Button button = new Button(parent.getContext());
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setAllCaps(false);
        return new ViewHolder(button);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ContentData data = (ContentData) item;
        Button button = (Button) viewHolder.view;
        String title = data.getTitle();
        button.setText(title);
        button.setContentDescription(title);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((Button) viewHolder.view).setText(null);
    }
}
