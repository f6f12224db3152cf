/*
 * Routes three kinds of clicks through one listener class, with owner, data and extra cast to the
 * types that kind expects. Kind 0 toggles a channel in a ChannelSelectionAdapter's shared
 * selection. Kind 1 forwards a link click to LoginView.onLinkClicked. Any other kind matches the
 * clicked view by identity against the buttons of a RecordingListPresenter row and passes the work
 * to the presenter's action handler. The checks in that last branch run in order and stop at the
 * first match, so where a button is tested changes what happens when it is clicked.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.rest.data.ChannelData
import details.EpisodeListFragment
import navigation.ContentNavigator
import app.recording.series.RecordingListPresenter

class SeriesOptionsClickListener(val owner: Any, val data: Any, val extra: Any, val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (this.kind) {

            0 -> {
                val adapter = owner as ChannelSelectionAdapter
                val channel = data as ChannelData
                val holder = extra as ChannelSelectionAdapter.ChannelViewHolder
                val id = channel.id
                val selectedIds = adapter.model.selectedChannelIds
                // Each click flips membership: a present id is removed, an absent one is added.
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id)
                } else {
                    selectedIds.add(id)
                }
                // Rebinding this position makes onBindViewHolder reread the set. The callback then
                // runs after the set is already updated.
                adapter.notifyItemChanged(holder.bindingAdapterPosition, null)
                adapter.onSelectionChanged?.invoke()

                // Give immediate feedback for focus change
                view.requestFocus()
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }

            1 -> {
                LoginView.onLinkClicked(
                    owner as LoginActions,
                    (data as String),
                    (extra as String),
                    view
                )
            }

            else -> {
                val presenter = owner as RecordingListPresenter
                val restricted = ClientUtils.isRestrictedMode()
                val holder = data as RecordingListPresenter.RecordingViewHolder
                // Restricted mode is checked before anything else, and it blocks only the stop,
                // record, delete and cancel buttons. Play, episodes, series cancel, reset, retry
                // and options still work.
                if (restricted && (view === holder.stopButton || view === holder.recordButton || view === holder.deleteButton || view === holder.cancelButton)) {
                    AlertHelper.showRestrictedAlert()
                    return
                }
                val content = extra as ContentData
                val controller = presenter.browseController
                // Play and episodes do not need the action handler, so they are handled before it
                // is fetched.
                if (view === holder.playButton) {
                    ContentNavigator.openContent(content, controller, presenter.activity, false)
                    return
                }
                if (view === holder.episodesButton) {
                    // The episodes view is a new EpisodeListFragment given this row's content and
                    // shown through the browse controller.
                    val fragment = EpisodeListFragment()
                    fragment.contentData = content
                    controller.showFragment(fragment, true)
                    return
                }
                val callback = presenter.resultCallback
                val handler = presenter.actionHandler
                // The handler is nullable, so stop, delete, reset and retry do nothing when it is
                // absent.
                if (view === holder.stopButton) {
                    handler?.stopRecording(content, callback)
                    return
                }
                val type = ContentData.ContentType.MOVIE
                // For anything but a movie that is on air now, judged by channel and start time,
                // the user gets a recording choice, passed true here. For example, an episode
                // airing now opens the choice, while a movie airing now or an episode airing later
                // goes straight to recordSingle.
                if (view === holder.recordButton) {
                    if (handler != null) {
                        if (content.contentType != type) {
                            if (RecordingUtils.isAiringNow(content.channelId, content.getStartTime())) {
                                handler.showRecordingChoice(content, true, callback)
                                return
                            }
                        }
                        handler.recordSingle(content, callback)
                    }
                    return
                }
                // Cancel mirrors record but passes false to the choice. Otherwise it runs the
                // cancelRecording request through executeAction, with the notifier's completion
                // hook and code 2.
                if (view === holder.cancelButton) {
                    if (handler != null) {
                        if (content.contentType != type) {
                            if (RecordingUtils.isAiringNow(content.channelId, content.getStartTime())) {
                                handler.showRecordingChoice(content, false, callback)
                                return
                            }
                        }
                        handler.executeAction(
                            content,
                            RecordingManager.cancelRecording(content),
                            null,
                            handler.notifier::onActionCompleted,
                            callback,
                            2,
                            null
                        )
                    }
                    return
                }
                if (view === holder.deleteButton) {
                    handler?.deleteRecording(content, callback)
                    return
                }
                // The series cancel has no completion hook and passes code 3 along with the
                // presenter's seriesOptionsCallback.
                if (view === holder.cancelSeriesButton) {
                    handler?.executeAction(
                        content,
                        RecordingManager.cancelSeriesRecording(content, true),
                        null,
                        null,
                        callback,
                        3,
                        presenter.seriesOptionsCallback
                    )
                    return
                }
                if (view === holder.resetButton) {
                    handler?.resetRecording(content, callback)
                    return
                }
                if (view === holder.retryButton) {
                    handler?.retryRecording(content, callback)
                    return
                }
                // Options is tested last, so a view that matches no button, or a missing handler,
                // ends the click with no action.
                if (view !== holder.optionsButton || handler == null) {
                    return
                }
                handler.showOptions(content, callback)
            }
        }
    }
}
