/*
 * Handles two home-screen events, chosen by `kind`. Kind 0 receives an error from fetching
 * recently watched content: it shows the empty state and logs the message. Any other kind receives
 * a quota change and, when the quota type differs, logs it and redraws the single row at index 1.
 */
package app.screens;

import io.reactivex.rxjava3.functions.Consumer;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.recording.QuotaChange;

public final class RecentsConsumer implements Consumer {

    public final int kind;
    public final HomeFragment home;

    public RecentsConsumer(HomeFragment home, int kind) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public final void accept(Object obj) {
        HomeFragment home = this.home;
        switch (kind) {
            case 0:
                Throwable error = (Throwable) obj;
                home.showEmptyState();
                AppLogger.getInstance().logFormatted("e", "Error while fetching recently watched content {}", error.getMessage());
                break;
            default:
                QuotaChange quotaChangeEvent = (QuotaChange) obj;
                home.getClass();
                // When the new and previous quota types match, nothing is logged or redrawn.
                if (quotaChangeEvent.newQuotaType != quotaChangeEvent.previousQuotaType) {
                    AppLogger.getInstance().log("e", "Update menu with quota type: " + quotaChangeEvent.newQuotaType);
                    home.rowsAdapter.notifyArrayItemRangeChanged(1, 1);
                }
                break;
        }
    }
}
