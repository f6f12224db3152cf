/*
 * Leanback rows fragment for the catch-up guide; each row is a CatchupProgramItem filled by a
 * CatchupLoader. onCreate builds the presenters once, onCreateView adds a hidden empty-state text
 * to the container, and onViewCreated tunes the grid and installs the selection listener. onStart
 * and un-hiding call refreshRows, which creates the adapter and a loader; onStop disposes that
 * loader. The selection listener keeps currentProgram, selectedContent, pendingRowPosition and
 * referrerInfo current. ContentActionCallback reads them back, and UiTask and RowFocusTask reach
 * them through SelectionState.
 */
package app.dispatch4;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import app.browse.CallbackDispatcher;
import app.cymevan.CymeVanFactory;
import app.cymevan.CymeVanModule;
import app.recording.series.RecordKeyController;
import app.rows.RowUtils;
import app.tv.filter.GuideRowPresenter;
import app.tv.focus.ReplayProgramPresenter;
import app.ui.util.ScrollUtils;
import badge.BadgeBinder;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.ui.LocalizedTextView;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class EpgGuideFragment extends androidx.leanback.app.RowsSupportFragment {

    public static final int DEFAULT_ROW_INDEX = 0;

    public BrowseController contentRepository;
    /**
     * This is the program the guide should focus on. It is replaced by the row's program whenever
     * the selected row changes. A startTime of -1 makes findCurrentRowIndex match by id instead of
     * by time.
     */
    public Channel currentProgram;
    public TvControllerFragment loadingIndicator;
    public LocalizedTextView emptyView;
    public CymeVanModule seekThumbnailController;
    public Handler mainHandler;
    public androidx.leanback.widget.ClassPresenterSelector presenterSelector;
    public CatchupLoader contentLoader;
    public CatchupPresenter presenterAdapter;
    public androidx.leanback.widget.ArrayObjectAdapter rowsAdapter;

    /**
     * Handed unchanged to each new CatchupLoader.
     */
    public ArrayList contentList;
    /**
     * The focused item, or null when the focused item is not ContentData.
     */
    public ContentData selectedContent;
    public final ScrollUtils disposables = new ScrollUtils();
    /**
     * Item position inside a row that should be restored later; -1 means none. The selection
     * listener sets it only for positions above 0, and UiTask branch 0 resets it to -1. While it
     * is not -1, refreshRows keeps an existing loader.
     */
    public int pendingRowPosition = -1;
    public boolean refreshPending;
    /**
     * Filled on every selection and copied into the logger both there and by ContentActionCallback
     * before content opens.
     */
    public final ReferrerInfo referrerInfo = new ReferrerInfo();

    /**
     * Returns the first row whose program starts at or after currentProgram's start; for example,
     * with row starts 1000, 2000 and 3000 and a current start of 1500, it returns 1. When that
     * start is -1, it returns the row whose program id matches instead. currentProgram must be
     * set.
     */
    public final int findCurrentRowIndex() {
        Channel program;
        int size;
        for (int i = 0; i < rowsAdapter.size(); i++) {
            CatchupProgramItem programRow = (CatchupProgramItem) rowsAdapter.get(i);
            program = currentProgram;
            long time = program.startTime;
            if (time != -1) {
                if (programRow.program.startTime >= time) {
                    return i;
                }
            } else if (programRow.program.id.equals(program.id)) {
                return i;
            }
        }
        // With no match it falls back to the last row, or to -1 when there are no rows.
        size = rowsAdapter.size() - 1;
        return size;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built on every call, but attached as the replay presenter's action handler only when the
        // presenters are first built.
        final RecordKeyController state = new RecordKeyController(contentRepository, loadingIndicator);
        // The presenters are built once per instance; a later onCreate reuses them.
        if (presenterAdapter == null) {
            presenterAdapter = new CatchupPresenter();
            presenterAdapter.setHeaderPresenter(null);
            ItemAlignmentFacet headerRowPresenter = new ItemAlignmentFacet();
            ItemAlignmentFacet.ItemAlignmentDef config = new ItemAlignmentFacet.ItemAlignmentDef();
            config.setItemAlignmentViewId(2131427571);
            config.setItemAlignmentOffsetPercent(50.0F);
            // Items in a row align on the middle (50%) of the child view named by the facet's view
            // id.
            headerRowPresenter.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{config});
            presenterAdapter.setFacet(ItemAlignmentFacet.class, headerRowPresenter);
            presenterAdapter.focusListener = new DispatchAdapter(0);
            presenterSelector = new androidx.leanback.widget.ClassPresenterSelector();
            ReplayProgramPresenter replayPresenter = new ReplayProgramPresenter();
            replayPresenter.visibility = View.GONE;
            replayPresenter.badgeUpdater = new BadgeBinder();
            replayPresenter.filter = "recording";
            replayPresenter.actionHandler = state;
            // Presenters are picked by item class: ContentData items use the replay presenter and
            // rows use GuideRowPresenter with the spacing from resources.
            presenterSelector.addClassPresenter(ContentData.class, replayPresenter);
            int spacing = (int) getResources().getDimension(2131167101);
            GuideRowPresenter guideRowPresenter = new GuideRowPresenter();
            guideRowPresenter.spacing = spacing;
            this.presenterSelector.addClassPresenter(RowPresenter.class, guideRowPresenter);
        }
        // Handler on the main looper, so anything posted to it runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);

        // Centered text view, hidden until needed.
        emptyView = new LocalizedTextView(getContext());
        emptyView.setText(getResources().getText(2132018288));
        emptyView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        float textSize = getResources().getDimension(2131166952);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emptyView.setFocusable(false);
        emptyView.setVisibility(View.GONE);
        // The text keeps its own size and is centered.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The text is added to the container rather than to the fragment's own view, so
        // onDestroyView has to remove it explicitly.
        container.addView(emptyView, params);
        return view;
    }

    public final void refreshRows() {

        // The adapter is created lazily on the first refresh, with item animations turned off in
        // the row presenter.
        if (rowsAdapter == null) {
            CatchupPresenter presenter = presenterAdapter;
            RowUtils.disableItemAnimations(presenter);
            this.rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(presenter);
            setAdapter(rowsAdapter);
        }

        // A new loader starts from row 0 when none exists or no item position is pending.
        // Otherwise the existing loader and rows stay, and only the progress indicator is hidden.
        if (contentLoader == null || pendingRowPosition == -1) {
            loadingIndicator.showProgress();
            Context context = getContext();
            ArrayList contentList = this.contentList;
            long currentTime = TimeUtils.nowSeconds();
            androidx.leanback.widget.ArrayObjectAdapter adapter = this.rowsAdapter;
            Channel currentProgram = this.currentProgram;
            androidx.leanback.widget.ClassPresenterSelector presenterSelector = this.presenterSelector;
            SelectionState selectionState = new SelectionState();
            // The loader receives the time at this moment, the shared adapter and a fresh
            // SelectionState that gives posted tasks a way back to this fragment.
            CatchupLoader contentLoader = new CatchupLoader(context, contentList, currentTime, adapter, currentProgram, presenterSelector, selectionState);
            this.contentLoader = contentLoader;
            this.contentLoader.load(0);
        } else {
            loadingIndicator.hideProgress();
        }
    }

    @Override
    public final void onDestroyView() {
        // Resumed here because the scroll listener may have left image loading paused mid-scroll.
        Fresco.getImagePipeline().resume();
        // Removes the text added to the container, so recreating the view does not stack a second
        // copy.
        if (emptyView != null && emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // When hidden, a running inline preview is stopped and released, all rows are dropped and
        // both the empty text and the progress indicator are hidden.
        if (hidden) {
            if (seekThumbnailController != null && seekThumbnailController.isActive()) {
                seekThumbnailController.stop();
                seekThumbnailController.release();
            }
            rowsAdapter.clear();
            emptyView.setVisibility(View.GONE);
            loadingIndicator.hideProgress();
        } else {
            refreshRows();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public final void onStart() {
        super.onStart();
        refreshRows();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The loader is disposed but not cleared, so refreshRows still sees it and keeps it while
        // an item position is pending.
        if (contentLoader != null) {
            contentLoader.dispose();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        VerticalGridView gridView = getVerticalGridView();
        if (gridView != null) {
            // Only the bottom padding is cleared; the other sides keep their values.
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), 0);
            gridView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            gridView.setAnimateChildLayout(false);
            // Image loading pauses while the grid scrolls and resumes when scrolling settles.
            gridView.addOnScrollListener(new ScrollStateListener());
        }

        // Built once and kept across view recreation; ContentActionCallback ties its loads back to
        // this fragment.
        if (seekThumbnailController == null) {
            seekThumbnailController = CymeVanFactory.createCymeVanModule(contentRepository, loadingIndicator, new ContentActionCallback(this));
        }

        setOnItemViewSelectedListener(new androidx.leanback.widget.BaseOnItemViewSelectedListener() {
            // Row selected at the previous event; -1 before the first one.
            public int previousRow = -1;

            @Override
            public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {

                Row gridRow = (Row) row;
                int rowPosition = EpgGuideFragment.this.getSelectedPosition();
                referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
                // Written before previousRow is updated, so it holds the 1-based position of the
                // previously selected row, or 0 on the first event.
                referrerInfo.ReferrerRowPosition = String.valueOf(previousRow + 1);
                // On a row change, the loader loads the new row and currentProgram follows the
                // row's program, whose title becomes the referrer source title.
                if (previousRow != rowPosition) {
                    AppLogger.getInstance().debug("c", "Row selected: row position {}, row {}", rowPosition, gridRow);
                    contentLoader.load(rowPosition);
                    CatchupProgramItem catchupProgramItem = (CatchupProgramItem) rowsAdapter.get(rowPosition);
                    currentProgram = catchupProgramItem.program;
                    if (currentProgram != null) {
                        referrerInfo.ReferrerSourceTitle = currentProgram.title;
                    }
                }
                if (itemViewHolder != null) {
                    // Any item-level selection cancels a pending inline preview before a new one
                    // may start.
                    seekThumbnailController.cancel();
                }
                if (item instanceof ContentData) {
                    selectedContent = (ContentData) item;
                } else {
                    selectedContent = null;
                }
                if (selectedContent != null && itemViewHolder != null) {
                    CymeVanModule infoFactory = seekThumbnailController;
                    String contentId = selectedContent.id;
                    View infoView = itemViewHolder.view;
                    // The preview starts only when the focused item's id equals the module's
                    // contentId, inside the row's inline container.
                    if (contentId.equals(infoFactory.contentId)) {
                        seekThumbnailController.start(((CatchupPresenter.ViewHolder) rowViewHolder).inlineContainer, selectedContent, infoView);
                    }
                }

                previousRow = rowPosition;

                CatchupPresenter.ViewHolder catchupRowViewHolder = (CatchupPresenter.ViewHolder) rowViewHolder;
                BaseGridView baseGridView = catchupRowViewHolder.getGridView();
                int position = baseGridView.getSelectedPosition();
                // Position 0 is not stored, so a selection at the row's first item leaves an
                // earlier pending position in place.
                if (position > 0) {
                    pendingRowPosition = position;
                }
                referrerInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);
                AppLogger.getInstance().referrerInfo.fillWith(referrerInfo);
            }
        });
        setOnItemViewClickedListener(new CallbackDispatcher(this, 1));
    }

    /**
     * Passing null keeps the current program. The grid gets focus, the matching row is selected,
     * and its first item is selected when its view holder is bound.
     */
    public final void focusCurrentProgram(Channel channel) {
        int rowIndex;

        if (channel != null) {
            currentProgram = channel;
        }
        rowIndex = findCurrentRowIndex();
        VerticalGridView gridView = getVerticalGridView();
        if (gridView != null) {
            gridView.requestFocus();
            gridView.setSelectedPosition(rowIndex);
            CatchupPresenter.ViewHolder rowViewHolder = (CatchupPresenter.ViewHolder) getRowViewHolder(rowIndex);
            if (rowViewHolder != null) {
                rowViewHolder.getGridView().setSelectedPosition(0);
            }
        }
    }

    /**
     * Requires seekThumbnailController, which onViewCreated creates; this performs the same
     * stop-and-release as hiding the fragment.
     */
    public final void pauseSeekThumbnails() {
        if (seekThumbnailController.isActive()) {
            seekThumbnailController.stop();
            seekThumbnailController.release();
        }
    }

    /**
     * Handle passed to CatchupLoader and posted tasks so they can reach this fragment.
     */
    public final class SelectionState {

        // Outer fragment, reached by the tasks posted for this selection.
        final EpgGuideFragment fragment = EpgGuideFragment.this;

        public boolean enabled = true;
    }

    /** A clicked catch-up program opens as the TV opens the user's choice of content. */
    public final ContentClickHandler contentClickHandler = (row, content, view) ->
            navigation.ContentNavigator.openContent(content, contentRepository, loadingIndicator, true);
}
