/*
 * A single shared instance tracks at most one overlay dialog and dismisses the previous one before
 * showing the next. showInfoOverlay inflates a layout and collects its views into an
 * InfoOverlayViews holder. It fills them from the content through ContentBinder, attaches a layout
 * listener, passes the dialog to show and records a screen view. The dialog is held through a weak
 * reference, so the manager does not keep a closed dialog alive.
 */
package app.overlay;

import app.guide.AppUtils;

import app.hpt.click.ContentBinder;

import app.pin.PinChallengeDialog;

import app.ui.handlers.InfoOverlayLayoutListener;
import app.ui.handlers.InfoOverlayViews;

import app.ui.util.BaseDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;

import java.lang.ref.WeakReference;

public final class InfoOverlayManager {
    public static final InfoOverlayManager instance = new InfoOverlayManager();
    /**
     * Null until the first show call; get() can return null once the dialog has been garbage
     * collected.
     */
    public WeakReference<Dialog> dialog;

    public final void dismiss() {
        WeakReference<Dialog> current = dialog;
        // Each test guards the next, so no dialog yet, a collected dialog or one already hidden is
        // left alone.
        if (current != null && current.get() != null && dialog.get().isShowing()) {
            dialog.get().dismiss();
        }
    }

    public final boolean isInfoShowing() {
        WeakReference<Dialog> current = dialog;
        // True only when the tracked dialog is both visible and a PinChallengeDialog; any other
        // showing dialog gives false.
        return current != null && current.get() != null && dialog.get().isShowing() && dialog.get() instanceof PinChallengeDialog;
    }

    public final void show(BaseDialog overlayDialog) {
        // Closing the old dialog first keeps at most one tracked dialog on screen before its
        // reference is replaced.
        dismiss();
        dialog = new WeakReference<>(overlayDialog);
        overlayDialog.show();
    }

    public final void showInfoOverlay(Context context, ContentData content, View anchor) {
        // Null content shows nothing and leaves any current dialog open.
        if (content == null) {
            return;
        }
        BaseDialog overlayDialog = new BaseDialog(context);
        // The anchor must be a ViewGroup or this cast throws; with attachToRoot false it only
        // supplies layout parameters.
        ViewGroup group = (ViewGroup) anchor;
        View root = LayoutInflater.from(context).inflate(2131624014, group, false);
        InfoOverlayViews views = new InfoOverlayViews();
        views.rootView = root;
        LinearLayout layout = views.contentLayout = (LinearLayout) root.findViewById(2131427650);
        views.titleText = (TextView) root.findViewById(2131427656);
        views.channelText = (TextView) root.findViewById(2131427640);
        views.dateText = (TextView) root.findViewById(2131427642);
        views.descriptionText = (TextView) root.findViewById(2131427644);
        views.durationText = (TextView) root.findViewById(2131427645);
        views.badgeLayout = (LinearLayout) root.findViewById(2131427637);
        views.castText = (TextView) root.findViewById(2131427639);
        views.genreText = (TextView) root.findViewById(2131427646);
        views.posterImage = (ImageView) root.findViewById(2131428059);
        overlayDialog.setContentView(root);
        ContentBinder.bind(views, content);
        // The listener is registered before show, so it runs on the layout pass that follows the
        // dialog appearing.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new InfoOverlayLayoutListener(views, context));
        show(overlayDialog);
        AppUtils.trackScreen("Info Overlay");
    }
}
