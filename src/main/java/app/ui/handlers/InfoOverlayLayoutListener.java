package app.ui.handlers;

import android.content.Context;
import android.view.ViewTreeObserver;

/**
 * Runs once the info overlay's content is laid out: when it is taller than the screen, the
 * description loses lines until the overlay fits.
 */
public final class InfoOverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final InfoOverlayViews views;
    public final Context context;

    public InfoOverlayLayoutListener(InfoOverlayViews views, Context context) {
        this.views = views;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        views.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int overflow = views.contentLayout.getHeight() - context.getResources().getDisplayMetrics().heightPixels;
        if (overflow <= 0 || views.descriptionText == null || views.descriptionText.getLineHeight() <= 0) {
            return;
        }
        int lines = views.descriptionText.getLineCount() - (overflow + views.descriptionText.getLineHeight() - 1) / views.descriptionText.getLineHeight();
        views.descriptionText.setMaxLines(Math.max(1, lines));
        views.descriptionText.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }
}
