/*
 * Shows recorded or scheduled programs in a paged browse screen, building on BaseBrowseFragment
 * for loading, cards and navigation. The block given to the recording-updates stream sets
 * hasLoadedContent. That flag controls two things: whether an empty load shows the empty state,
 * and whether onResume reloads the rows from scratch. recordingsTab picks the empty-state text and
 * is also sent to the details screen. Clicks on movie recordings open an overlay, and clicks on
 * any other recording open details. The recording poller runs between onStart and onStop when
 * polling is enabled, and onDestroy unsubscribes from the updates.
 */
package com.symerex.client.connect.tv.recordings

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import browse.BaseBrowseFragment
import callbacks.DeleteAllAction
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.TvNavigator
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import app.di2.AppComponent
import overlay.RecordingOverlayFragment
import presenters.CardPresenter
import presenters.CardPresenterOptions

/**
 * Base fragment for displaying all recorded and scheduled programs. This class should hold
 * the common functionality for recordings and scheduled programs.
 */
abstract class BrowseRecordingsBaseFragment : BaseBrowseFragment() {
    /**
     * Stays false until the first recording update arrives. While false, an empty load goes to the
     * base class instead of the empty state, and onResume does not reload.
     */
    var hasLoadedContent = false
    /**
     * 1 selects the recorded text and 2 the scheduled text in getEmptyStateMessage. Any other
     * value falls back to the base message. It is also passed to the details screen as
     * RecordingDetailsType.
     */
    var recordingsTab = 1
    /** Option to override the default item click functionality */
    var handleItemClicks = true
    /**
     * The block runs for each update and only sets the flag. The subscription lives as long as the
     * fragment and is unsubscribed in onDestroy.
     */
    val subscription = RecordingManager.recordingUpdates().D {
        hasLoadedContent = true
    }

    init {
        // Set in init, so it is in place before the fragment loads any page.
        pageSize = 30
    }

    override fun handleKeyEvent(event: KeyEvent?): Boolean {
        // The play/pause key is consumed here, so the base class never handles it on this screen.
        if (event?.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return true
        }
        return super.handleKeyEvent(event)
    }

    override fun createCardPresenter(): CardPresenter {
        return CardPresenter(
            CardPresenterOptions(2).apply {
                cardStyle = com.hay.tv.platform.R.style.ManageRecordingViewImageCardView
                hasShadow = false
            }
        )
    }

    override fun getEmptyStateMessage(): String {
        val message = super.getEmptyStateMessage()
        // The base message is computed first, but it is returned only for unknown tabs. For
        // example, recordingsTab = 2 returns the scheduled-tab text, and DEFAULT_TAB (0) returns
        // the base message.
        return when (recordingsTab) {
            1 -> (AppManager.component as AppComponent.Default).getDictionary()
                .getString(com.hay.tv.platform.R.string.recorded_tab_empty_state_text)
            2 -> (AppManager.component as AppComponent.Default).getDictionary()
                .getString(com.hay.tv.platform.R.string.scheduled_tab_empty_state_text)
            else -> message
        }
    }

    override fun getReferrerCategoryType(): ContentInfo.ReferrerCategoryType {
        return ContentInfo.ReferrerCategoryType.RECORDINGS
    }

    override fun onContentLoaded(contentDataList: MutableList<ContentData>?) {
        // The empty state needs both an empty list and at least one recording update. An empty
        // result before any update is passed to the base class as usual.
        if (AccessibilityTextJoiner.isEmpty(contentDataList) && hasLoadedContent) {
            (navigator as TvNavigator).showEmptyState(true)
        } else {
            super.onContentLoaded(contentDataList)
        }
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?,
    ) {
        // Items that are not ContentData are ignored completely, and the base click handling is
        // not called for them.
        if (item is ContentData) {
            // Execute fragment's implementation for handling the item click
            if (handleItemClicks) {
                val recordingData = item
                // A recording opens the overlay only if it exists, has a non-empty category and
                // that category contains "movies". Anything else goes to the details screen.
                if (recordingData.recording != null &&
                    AccessibilityTextJoiner.isNotEmpty(recordingData.recording.category) &&
                    ClientUtils.containsCategory("movies", recordingData.recording.category)
                ) {
                    val fragment = RecordingOverlayFragment().apply {
                        contentData = recordingData
                        callback = DeleteAllAction(this@BrowseRecordingsBaseFragment, 25)
                    }
                    // Hides this screen's views from accessibility while the overlay is shown on
                    // top.
                    view?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                    (navigator as TvNavigator).showFragment(fragment)
                } else {
                    // These keys tell the details screen to open in recording mode and which tab
                    // it came from.
                    val bundle = Bundle()
                    bundle.putBoolean("NavigateToRecordingDetails", true)
                    bundle.putInt("RecordingDetailsType", recordingsTab)
                    (navigator as TvNavigator).showContentDetails(item, bundle)
                }
            } else {
                super.onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        }
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?,
    ) {
        super.onItemSelected(itemViewHolder, item, rowViewHolder, row)

        // After the base handling, focus moves to the selected card's view.
        if (item is ContentData && itemViewHolder != null) {
            val viewHolder = itemViewHolder.view
            viewHolder?.requestFocus()
        }
    }

    override fun getScreenName(): String {
        return "Settings/Manage Recordings"
    }

    override fun onDestroy() {
        super.onDestroy()

        subscription.unsubscribe()
    }

    override fun onResume() {
        // Before the base onResume runs, the data source is reset and the rows are cleared, so
        // loadContent rebuilds the list rather than keeping old rows.
        if (hasLoadedContent) {
            (contentLoader.dataSource as ContentDataSource).reset()
            rowsAdapter.clear()
            loadContent()
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()

        // Polling is tied to the visible lifetime. It starts here and stops in onStop, and only
        // when polling is enabled.
        if (RecordingManager.isPollingEnabled) {
            RecordingManager.poller.start()
        }
    }

    override fun onStop() {
        super.onStop()

        if (RecordingManager.isPollingEnabled) {
            RecordingManager.poller.stop()
        }
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
