package app.cymevan;

import androidx.leanback.app.RowsSupportFragment;

import app.filter.GuideBasePresenter;
import app.screens.ContentSource;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.Supplier2;
import com.symerex.client.connect.tv.ResumeCallback;

import tv.inline.CymeVanHost;
import tv.inline.CymeVanView;

/**
 * Builds inline info modules whose presenter forwards reset and content clicks to one callback.
 */
public final class CymeVanFactory {

    /** createCymeVanModule, under the name app.browse.BrowseBaseFragment (its only user) calls it by. */
    public static CymeVanModule create(ContentSource contentSource, ResumeCallback resumeCallback, CymeVanCallback callback) {
        return createCymeVanModule(contentSource, resumeCallback, callback);
    }

    public static CymeVanModule createCymeVanModule(ContentSource contentSource, ResumeCallback resumeCallback, CymeVanCallback callback) {
        GuideBasePresenter presenter = new GuideBasePresenter(contentSource, resumeCallback) {
            @Override
            public final void onReset() {
                callback.onReady();
            }

            @Override
            public final void onContentClicked(ContentData contentData) {
                callback.onContentLoaded(contentData);
            }
        };
        // The same callback object is passed as both primary and fallback, so the two are always
        // identical here.
        return new CymeVanModule(presenter, callback, callback);
    }

    /**
     * Subclasses must implement only onContentLoaded; every other hook is a no-op, and get returns
     * null.
     */
    public static abstract class CymeVanCallback implements CymeVanHost, Supplier2<RowsSupportFragment> {

        public abstract void onContentLoaded(ContentData contentData);

        public void onReady() {
        }

        // attachView is what TaskRunner 7 calls once the info is hidden (the hosts show their title again and log the
        // selected item), detachView what TaskDispatcher 6 calls once it is injected (the hosts hide their title), as
        // CarouselInlineCallbacks and BrowseListenerAdapter implement them.
        @Override
        public void attachView(CymeVanView cymeVanView) {
            onHidden(cymeVanView);
            onInfoShown(cymeVanView);
        }

        @Override
        public void detachView(CymeVanView cymeVanView) {
            onShown(cymeVanView);
            onInfoHidden(cymeVanView);
        }

        /**
         * The inline info view is shown (attached to this host); ContentActionCallback and
         * FilteredLiveFragment's callback log the content it shows.
         */
        public void onInfoShown(CymeVanView cymeVanView) {
        }

        /** The inline info view is hidden (detached); FilteredLiveFragment follows it. */
        public void onInfoHidden(CymeVanView cymeVanView) {
        }

        @Override
        public final void dismiss() {
            onRowDismiss();
        }

        /** The inline view was attached (by default attachView calls it): app.cymevan.ModulesCallbacks hides the title. */
        public void onShown(CymeVanView cymeVanView) {
        }

        /** The inline view was detached (by default detachView calls it): app.cymevan.ModulesCallbacks restores the title. */
        public void onHidden(CymeVanView cymeVanView) {
        }

        /** The inline row was dismissed (dismiss calls it): app.browse.BrowseListenerAdapter refreshes that row. */
        public void onRowDismiss() {
        }

        /** A content item was picked; app.browse.BrowseListenerAdapter opens it (its onContentLoaded calls it). */
        public void onContentClick(ContentData contentData) {
        }

        @Override
        public RowsSupportFragment get() {
            return null;
        }
    }
}
