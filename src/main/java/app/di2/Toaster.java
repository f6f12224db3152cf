package app.di2;

import android.content.Context;

import com.symerex.client.connect.core.ui.ToastHelper;

/**
 * Shows a message as a toast for a given time (ToastHelper.showToastForSeconds). Its only user is
 * app.cymevan.SectionsBaseFragment (the generic error when a section fails to load).
 */
public final class Toaster {
    private final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    /** Shows {@code message} for {@code durationMillis}, at least one second. */
    public void show(long durationMillis, String message) {
        ToastHelper.INSTANCE.showToastForSeconds(context, message, Math.max(1L, durationMillis / 1000L));
    }
}
