/*
 * Binds row headers as the parent presenter does, then makes each header view focusable whenever
 * the accessibility helper reports accessibility enabled; otherwise focusability is left as it
 * was.
 */
package app.recording.series;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.symerex.client.connect.core.AppManager;

public final class FocusAwarePresenter extends RowHeaderPresenter {
    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);

        if (AppManager.dependencyProvider.getAccessibilityHelper().isAccessibilityEnabled()) {
            viewHolder.view.setFocusable(true);
        }
    }
}
