package app.browse;

import android.app.Activity;

import com.symerex.client.connect.core.util.AppPreferences;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A callback of a screen, by kind. 10: the EULA screen's (mobile.EulaActivity) acceptance has been saved on the
 * active profile: the acceptance is kept on the device too (as the EULA dialog's accept does) and the screen closes.
 */
public final class ActivityCallback implements Consumer<Object> {
    public final Activity activity;
    public final int kind;

    public ActivityCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind != 10) {
            throw new IllegalStateException("ActivityCallback kind " + kind);
        }
        AppPreferences.getInstance().setEulaAccepted();
        activity.finish();
    }
}
