package app.cymevan;

import io.reactivex.rxjava3.core.Single;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import app.browse.CallbackDispatcher2;
import app.dispatch.CallbackDispatcher;
import app.filter.GuideBasePresenter;
import app.navigation.SkipBtnRunnable;
import app.rows.ToggleListener;
import app.tasks.TaskDispatcher;
import app.tasks.TaskRunner;
import app.tv.filter.AdapterConfig;
import app.ui.DispatchRunnable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import tv.inline.ContentWrapper;
import tv.inline.InlineLoaderFactory;
import tv.inline.InlineOptions;

/**
 * All scheduling goes through a main-looper handler, so show, inject and hide work runs on the UI
 * thread in posting order.
 */
public final class CymeVanModule {

    /**
     * Even with zero delay, postDelayed runs the task on a later pass of the main loop, never
     * inline.
     */
    public static final int DEFAULT_DELAY = 0;

    public final GuideBasePresenter listener;
    public final Handler handler;
    public final CymeVanFactory.CymeVanCallback callback;
    public final CymeVanFactory.CymeVanCallback fallbackCallback;

    public String contentId;
    public View anchorView;
    public ContentWrapper infoModel;
    public ContentData contentData;
    public SimpleInlineContainer container;
    public boolean enabled;
    public InlineOptions options;
    public ConsumerSingleObserver infoObserver;

    public final Runnable showTask = new Runnable() {
        @Override
        public final void run() {
            // selectItem posts this task before it stores the container and data, so the fields
            // are set by the time it runs; the check covers a run with no selection.
            if (container == null || contentData == null) {
                return;
            }

            // fetch inline info
            Single loader = InlineLoaderFactory.createLoader(contentData, options);
            // Nothing is shown when no loader exists for this content and these options.
            if (loader == null) {
                return;
            }
            AppLogger.getInstance().debug("i", "Creating & Loading Inline Info Model");
            // The observer is kept so that a focus change or hideInfo can dispose a load that is
            // still running.
            infoObserver = (ConsumerSingleObserver) loader.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(CymeVanModule.this, 14), new CallbackDispatcher2(CymeVanModule.this, 12));
        }
    };

    public final Runnable injectTask = new Runnable() {
        @Override
        public final void run() {
            if (container == null) {
                return;
            }
            // Hiding first releases the previous binding before the new model is bound.
            hideInfo();
            injectView(CymeVanModule.this, infoModel);
        }
    };

    public CymeVanModule(GuideBasePresenter infoListener, CymeVanFactory.CymeVanCallback infoCallback, CymeVanFactory.CymeVanCallback fallbackCallback) {
        this.listener = infoListener;
        this.handler = new Handler(Looper.getMainLooper());
        this.callback = infoCallback;
        this.fallbackCallback = fallbackCallback;
    }

    public final void onItemSelected(SimpleInlineContainer container, ContentData data, View anchorView) {
        selectItem(container, data, anchorView, new InlineOptions(null));
    }

    /**
     * Disposing the load and dropping the pending show means a late result cannot open info for an
     * item that lost focus.
     */
    public final void onFocusChanged() {
        AppLogger.getInstance().debug("i", "Focus on item is changed");
        infoShownAtFocusChange = isContainerVisible();
        if (infoObserver != null) {
            DisposableHelper.dispose(infoObserver);
        }
        handler.removeCallbacks(showTask);
        hideInfo();
    }

    public final void selectItem(SimpleInlineContainer container, ContentData data, View anchorView, InlineOptions options) {
        AppLogger.getInstance().debug("i", "Item selected for Inline Module.");
        // hideInfo restores IMPORTANT_FOR_ACCESSIBILITY_AUTO.
        anchorView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (!isContainerVisible()) {
            AppLogger.getInstance().debug("i", "Schedule Show Inline Info Module");
            // Removing first keeps at most one show pending.
            handler.removeCallbacks(showTask);
            handler.postDelayed(showTask, DEFAULT_DELAY);
        } else if (!container.focused) {
            container.requestFocus();
        }

        this.container = container;
        this.contentData = data;
        this.options = options;
        this.anchorView = anchorView;
    }

    /**
     * Expects container and anchorView already set by selectItem, because both are used without
     * null checks.
     */
    public static void injectView(CymeVanModule module, ContentWrapper infoModel) {
        // inject inline info view
        AppLogger.getInstance().debug("i", "Injecting Inline View");

        module.infoModel = infoModel;

        // Navigating up from the container returns focus to the card that opened it.
        module.container.setFocusUpView(module.anchorView);
        module.listener.bind(module.container, infoModel);
        module.container.setPendingUpdate(false);
        module.container.requestFocus();
        module.container.setOnNavigateUpListener(new SkipBtnRunnable(module, 6));
        module.container.setOnNavigateDownListener(new DispatchRunnable(module, 7));
        module.handler.post(new TaskDispatcher(6, module, module.container));
        module.container.getView().setVisibility(View.VISIBLE);
        module.anchorView.setClickable(true);
        View anchorView = module.anchorView;
        if (anchorView instanceof ToggleListener) {
            ((ToggleListener) anchorView).stop();
        }
    }

    public final void hideInfo() {
        AppLogger.getInstance().debug("i", "Hiding Inline Info Module");
        // Returns early when nothing is showing, so the anchor is left alone before the first
        // selection.
        if (!isContainerVisible()) {
            return;
        }
        // This undoes the setting made in selectItem.
        anchorView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        View anchorView = this.anchorView;
        if (anchorView instanceof ToggleListener) {
            ((ToggleListener) anchorView).start();
        }
        if (infoObserver != null && !infoObserver.isDisposed()) {
            ConsumerSingleObserver observer = infoObserver;
            DisposableHelper.dispose(observer);
        }
        container.setPendingUpdate(false);
        listener.unbind(container);
        SimpleInlineContainer target = container;
        handler.post(new TaskRunner(7, this, target));
    }

    public final void bindPresenter(ListRow vh) {
        PresenterSelector selector = vh.getAdapter().getPresenterSelector();
        if (selector == null) {
            throw new IllegalStateException("Presenter selector must not be null");
        }
        Presenter presenter = selector.getPresenter(contentData);
        if (presenter instanceof AdapterConfig) {
            // This cast expects the anchor to be a DraweeCardView whenever the selected presenter
            // is an AdapterConfig.
            DraweeCardView cardView = (DraweeCardView) anchorView;
            ((AdapterConfig) presenter).bindCard(contentData, cardView);
        }
    }

    public final void focusAnchor() {
        if (anchorView != null) {
            anchorView.requestFocus();
        }
    }

    public final boolean isSameContent(ContentData data) {
        // Throws when data.id is null, and returns false while contentId is unset.
        return data.id.equals(contentId);
    }

    public final boolean isContainerVisible() {
        return container != null && container.isVisible();
    }

    public final void scheduleInject() {
        // schedule inject
        handler.removeCallbacks(injectTask);
        handler.postDelayed(injectTask, DEFAULT_DELAY);
    }

    /** Whether inline info was showing when focus last moved (see onFocusChanged). */
    private boolean infoShownAtFocusChange;

    /**
     * Whether focusing data should show its inline info at once: the info follows focus along the
     * rows once it is open, for any item other than the one it showed.
     */
    public final boolean shouldShowOnFocus(ContentData data) {
        return infoShownAtFocusChange && data != null && data.id != null && !isSameContent(data);
    }

    /** Drops a pending show and forgets the selected item, e.g. when focus leaves the content rows. */
    public final void clear() {
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(injectTask);
        contentData = null;
        infoShownAtFocusChange = false;
    }

    /** Whether inline info is showing (SectionsBaseFragment's name for isContainerVisible). */
    public final boolean isActive() {
        return isContainerVisible();
    }

    /** Hides the inline info (the screens' name for hideInfo). */
    public final void dismiss() {
        hideInfo();
    }

    /** Drops a pending show and the selected item before the info is dismissed. */
    public final void release() {
        clear();
    }

    /** Shows the inline info of data under its card (the screens' name for selectItem). */
    public final void play(SimpleInlineContainer container, ContentData data, View anchorView, InlineOptions options) {
        selectItem(container, data, anchorView, options);
    }

    public final void show(SimpleInlineContainer container, ContentData data, View anchorView, InlineOptions options) {
        selectItem(container, data, anchorView, options);
    }

    /** Focus moved to another item of an inline row: the info of the last one goes. */
    public final void prepare() {
        onFocusChanged();
    }

    public final void onInlineRowSelected() {
        onFocusChanged();
    }

    /** Whether selecting data should open its inline info at once (see shouldShowOnFocus). */
    public final boolean canPlay(ContentData data) {
        return shouldShowOnFocus(data);
    }

    /** Loads the info of the selected item again, e.g. after the screen's content was refreshed. */
    public final void refresh() {
        handler.removeCallbacks(showTask);
        handler.post(showTask);
    }

    /** Binds the card of the selected item in row again (the screens' name for bindPresenter). */
    public final void bindRow(ListRow row) {
        bindPresenter(row);
    }

    /** The rows were refreshed: the info shown for the old rows goes (see onFocusChanged). */
    public final void reset() {
        onFocusChanged();
    }

    /** Shows the inline info of data under its card (the catch-up guide's name for onItemSelected). */
    public final void start(SimpleInlineContainer container, ContentData data, View anchorView) {
        onItemSelected(container, data, anchorView);
    }

    /** Another item was selected: the pending and shown info go (the guide's name for onFocusChanged). */
    public final void cancel() {
        onFocusChanged();
    }

    /** Whether inline info is showing (the browse screens' name for isContainerVisible). */
    public final boolean isShowing() {
        return isContainerVisible();
    }

    /** Loads the shown info again after the screen's content changed (see refresh). */
    public final void update() {
        refresh();
    }

    /** Drops the pending load and show of the last item (the browse screens' name for onFocusChanged). */
    public final void cancelPending() {
        onFocusChanged();
    }

    /** Whether selecting data should open its inline info at once (see shouldShowOnFocus). */
    public final boolean shouldShow(ContentData data) {
        return shouldShowOnFocus(data);
    }

    /** The inline row was dismissed: the card of the selected item in row is bound again (see bindPresenter). */
    public final void notifyRowChanged(ListRow row) {
        bindPresenter(row);
    }

    /** Shows the inline info of data under its card, with the default options (onItemSelected). */
    public final void show(SimpleInlineContainer container, ContentData data, View anchorView) {
        onItemSelected(container, data, anchorView);
    }

    /** The screen came back: the info of the selected item is loaded again, if one is selected. */
    public final void resume() {
        if (contentData != null && container != null && anchorView != null) {
            refresh();
        }
    }

    /** Whether a click on data should open its info: not when that item's info is already open. */
    public final boolean canPreview(ContentData data) {
        return data != null && !(isContainerVisible() && data.id != null && isSameContent(data));
    }

    /** Stops what is pending: the load of the info and a scheduled show (the item is forgotten). */
    public final void stop() {
        if (infoObserver != null) {
            DisposableHelper.dispose(infoObserver);
        }
        clear();
    }

    /** Hides the inline info (the guide's name for hideInfo). */
    public final void hide() {
        hideInfo();
    }

    /** The inline content of row was updated: its selected card is bound again (see bindPresenter). */
    public final void updateForRow(ListRow row) {
        bindPresenter(row);
    }

    /** The id of the row whose items the module shows its inline info for; null when it is tied to no row. */
    public String rowId;

}

