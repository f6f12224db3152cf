/*
 * Focus handler for the recording meter's fourth tab: on gaining focus it writes 4 to the
 * presenter's focusedTab, selects tab 4 on the tab state, then passes the holder to
 * updateTabFocus; focus loss is ignored.
 */
package app.recording.series;

import android.view.View;

public final class FourthFocusListener implements View.OnFocusChangeListener {
    public final RecordingsTabState controller;
    public final RecordingMeterPresenter.RecordingMeterViewHolder item;
    public final RecordingMeterPresenter owner;

    public FourthFocusListener(RecordingMeterPresenter owner, RecordingsTabState controller, RecordingMeterPresenter.RecordingMeterViewHolder item) {
        this.owner = owner;
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.focusedTab = 4;
            controller.selectTab(4);
            owner.updateTabFocus(item);
        }
    }
}
