package app.playback5;

import android.text.format.DateFormat;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.util.TimeUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Fills the standby screen: the title of what was playing, and the time of day, refreshed every
 * minute while the screen is started (the fragment disposes {@link #timerSubscription} on stop).
 */
public final class StandbyHelper {
    public Disposable timerSubscription;

    public void bind(StandbyViewHolder holder, ContentData content) {
        if (holder.titleText != null) {
            holder.titleText.setText(content.name);
        }
        showTime(holder);
    }

    /** Refreshes the time every minute, replacing an earlier refresh. */
    public void startUpdates(StandbyViewHolder holder) {
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
        timerSubscription = Observable.interval(1L, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.MAIN_THREAD)
                .subscribe(tick -> showTime(holder));
    }

    private void showTime(StandbyViewHolder holder) {
        if (holder.timeText != null) {
            Date now = new Date(TimeUtils.nowMillis());
            holder.timeText.setText(DateFormat.getTimeFormat(holder.timeText.getContext()).format(now));
        }
    }
}
