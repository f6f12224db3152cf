/*
 * Drives inline preview playback for the card currently selected in a browse screen. Shared state
 * is `selectedHolder`, `epgItem` and the host's `inlinePlayer`. When `PreviewTask` runs with both
 * the holder and the channel set, it pauses browsing and starts an inline player on the card,
 * unless its content is missing, unavailable or blocked. `clearPreview` undoes this: it resumes
 * browsing when the player is not active, resets the card's views and drops the player and the
 * holder. `schedulePreview` separately posts a row-alpha update on the main thread.
 */
package app.screens;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Presenter;

import app.details.VerticalRowsFragment;

import app.playback5.InlinePlayerHelper;

import app.tv.filter.PreviewHost;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.tv.BrowseHost;
import com.symerex.client.connect.tv.CardSource;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.lineup.LineupUtils;

public final class CardPreviewController {

    /**
     * Card whose preview is current. `clearPreview` acts only while this is non-null, and
     * `PreviewTask` does nothing while it is null.
     */
    public Presenter.ViewHolder selectedHolder;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BrowseHost browseHost;
    public final CardSource cardSource;
    public final PreviewTask previewTask;
    public final PreviewHost previewHost;
    /**
     * Channel handed to the inline player; `PreviewTask` starts nothing while this is null.
     */
    public com.symerex.client.connect.core.epg.Channel epgItem;

    public CardPreviewController(PreviewHost previewHost, BrowseHost browseHost, CardSource cardSource) {
        // One task instance is built per controller and reads the controller's fields when it
        // runs, not when it is built.
        this.previewTask = new PreviewTask(this);
        this.previewHost = previewHost;
        this.browseHost = browseHost;
        this.cardSource = cardSource;
    }

    public final void clearPreview() {
        Presenter.ViewHolder holder = selectedHolder;
        if (holder != null) {
            PreviewHost host = previewHost;
            if (host != null) {
                // Browsing is resumed, and `previewActive` set back to true, only when the global
                // player state is not active.
                if (!AppManager.dependencyProvider.getPlayerState().isActive()) {
                    BrowseHost browseHost = this.browseHost;
                    browseHost.previewActive = true;
                    browseHost.resumeBrowse();
                }
                Presenter.ViewHolder holder2 = this.selectedHolder;

                InlinePlayerHelper player = host.inlinePlayer;
                if (player != null) {
                    // The card's views are reset before the host's player reference is cleared, so
                    // the helper still has its card to restore.
                    player.resetViews((DraweeCardView) holder2.view);
                    host.inlinePlayer = null;
                }
                // The holder is cleared only inside the host check, so with a null `previewHost`
                // the selection stays set.
                selectedHolder = null;
            }
        }
    }

    public final void schedulePreview(androidx.leanback.widget.ArrayObjectAdapter adapter, VerticalRowsFragment item, boolean z) {
        // Position 1 exists only when the adapter holds at least two rows. The alpha change is
        // posted 50 ms later on the main looper.
        if (adapter.size() > 1) {
            mainHandler.postDelayed(new AlphaUpdateRunnable(item, z), 50L);
        }
    }

    public final class PreviewTask implements Runnable {
        public final CardPreviewController controller;

        public PreviewTask(CardPreviewController controller) {
            this.controller = controller;
        }

        @Override
        public final void run() {
            CardPreviewController controller = this.controller;
            // Both the selected card and the channel must be present, or the task leaves browsing
            // and the player untouched.
            if (controller.selectedHolder != null && controller.epgItem != null) {
                BrowseHost browseHost = controller.browseHost;
                browseHost.previewActive = false;
                browseHost.pauseBrowse();
                PreviewHost host = controller.previewHost;
                FragmentActivity activity = controller.browseHost.fragment.getActivity();
                Presenter.ViewHolder holder = controller.selectedHolder;
                com.symerex.client.connect.core.epg.Channel epgItem = controller.epgItem;

                host.getClass();
                DraweeCardView view = (DraweeCardView) holder.view;
                ContentData content = (ContentData) view.getTag();
                // Browsing is already paused at this point, even when no player is started because
                // the tag is null, unavailable or blocked.
                if (content != null && !LineupUtils.isUnavailable(content)) {
                    if (!ClientUtils.isBlocked(AppManager.dependencies.getUser(), content, AppManager.dependencies.getSettings())) {
                        // The new helper is stored on the host so that `clearPreview` can later
                        // find and reset it.
                        host.inlinePlayer = new InlinePlayerHelper();
                        host.inlinePlayer.showInlinePlayer(activity, view, epgItem);
                    }
                }
            }
        }
    }
}
