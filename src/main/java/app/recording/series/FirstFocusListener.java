/*
 * Focus handler for the recording meter's first tab: on gaining focus it stores 1 in the
 * presenter's focusedTab, selects tab 1 on the tab state, then calls updateTabFocus with the
 * holder; losing focus changes nothing.
 */
package app.recording.series;

import android.view.View;

public final class FirstFocusListener implements View.OnFocusChangeListener {
    public final RecordingMeterPresenter.RecordingMeterViewHolder item;
    public final RecordingMeterPresenter owner;
    public final RecordingsTabState controller;

    public FirstFocusListener(RecordingMeterPresenter owner, RecordingsTabState controller, RecordingMeterPresenter.RecordingMeterViewHolder item) {
        this.owner = owner;
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (focused) {
            owner.focusedTab = 1;
            controller.selectTab(1);
            owner.updateTabFocus(item);
        }
    }
}
