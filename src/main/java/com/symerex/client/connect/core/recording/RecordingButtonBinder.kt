package com.symerex.client.connect.core.recording

import android.content.Context
import android.view.View
import android.widget.Button
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.util.StringUtils
import app.resources.LogHelper

/**
 * Shared binding for recording buttons. Subclasses supply the action handler through
 * createActionHandler.
 */
abstract class RecordingButtonBinder {

    // Action handler
    lateinit var recordingActionHandler: RecordingActionHandler

    abstract fun createActionHandler(context: Context): RecordingActionHandler

    /**
     * Bind a generic record button (or other custom action button).
     *
     * @param button               The underlying button instance
     * @param contentData          The content data
     * @param viewType             ViewType for tracking purposes
     * @param callback             Custom callback for result notifications from the record action
     * @param multiView            Passed on to the button's click handling
     * @param activeMenuKey        If positive, binds the button for this action instead of the resolved one
     * @param directEpisodeDisplay If false, action 4 hides the button
     * @param detailsView          Handed to the action handler
     */
    fun bindWithDefaults(
        button: Button,
        contentData: ContentData,
        viewType: Int,
        callback: RecordingResultCallback? = null,
        multiView: Boolean = true,
        activeMenuKey: Int = -1,
        directEpisodeDisplay: Boolean = true,
        detailsView: Boolean = false
    ) {
        // This must run before detailsView is set. initHandler replaces recordingActionHandler
        // with a new instance, which would lose the flag.
        initHandler(button.context, viewType)
        recordingActionHandler.detailsView = detailsView
        // Checks run in this order: a positive activeMenuKey comes first, then view type 4, then
        // the resolved action.
        if (activeMenuKey > 0) {
            // Custom action button for a given action
            updateButton(activeMenuKey, button, contentData, viewType, callback, multiView, false)
        } else if (viewType == 4) {
            bindStatusButton(button, contentData, viewType, callback)
            recordingActionHandler.detailsView = detailsView
        } else {
            // Generic content support
            val action = recordingActionHandler.getRecordingAction(contentData)
            // Action 13 always hides the button. Action 4 hides it only when directEpisodeDisplay
            // is false.
            if ((action == 4 && !directEpisodeDisplay) || action == 13) {
                button.visibility = View.GONE
            } else {
                updateButton(action, button, contentData, viewType, callback, multiView, true)
            }
        }
    }

    fun bindStatusButton(
        button: Button,
        data: ContentData,
        viewType: Int,
        callback: RecordingResultCallback?
    ) {
        initHandler(button.context, viewType)

        when (recordingActionHandler.getRecordingAction(data)) {
            8 -> button.visibility = View.GONE
            12 -> {
                button.isSelected = true
                button.visibility = View.VISIBLE
            }
            1, 5 -> {
                button.isSelected = false
                button.visibility = View.VISIBLE
            }
            2, 3, 4, 6 -> {
                button.isSelected = true
                button.visibility = View.VISIBLE
            }
            else -> button.visibility = View.GONE
        }

        // The listener is attached even when the button is hidden.
        button.setOnClickListener(RecordingStatusClickListener(viewType, button, data, callback, this))
    }

    /**
     * Initialize and bind a custom action button for direct task execution in various recording views.
     *
     * @param viewType    ViewType for tracking purposes
     * @param button      The button to bind (assumed to represent its own specific action)
     * @param contentData Content data
     * @param callback    Result callback for notifications based on action success
     * @param retry       Retry callback handed to the click handling
     */
    fun bindCustomAction(
        viewType: Int,
        button: Button,
        contentData: ContentData,
        callback: RecordingResultCallback?,
        retry: RetryCallback?
    ) {
        // The handler always gets action mode 3 here. The viewType argument only reaches the click
        // listener.
        initHandler(button.context, 3)
        button.isClickable = true
        button.setOnClickListener(RecordButtonClickListener(button, this, contentData, viewType, retry, callback))
    }

    fun initHandler(context: Context, viewType: Int) {
        // Each call creates a new handler and makes it the current one. actionMode is set before
        // anything else reads it.
        recordingActionHandler = createActionHandler(context).apply {
            actionMode = viewType
        }
    }

    fun updateButton(
        action: Int,
        button: Button,
        data: ContentData,
        viewType: Int,
        callback: RecordingResultCallback?,
        multiView: Boolean,
        isMainRecordBtn: Boolean
    ) {
        // Actions 9 and 5 use this default string. Actions 1 and 7 use it unless the out-of-home
        // check below replaces it.
        var stringId = 2132018949
        val buttonMsg: String = when (action) {
            9 -> AppManager.dependencies.getLocalizedStrings().getString(stringId)
            12 -> {
                stringId = 2132018026
                AppManager.dependencies.getLocalizedStrings().getString(stringId)
            }
            1, 7 -> {
                // Recordings play anywhere in home; out of home the flag and the program decide.
                if (!MediaPlaybackHelper.isInHomeMode()) {
                    val flag: Any = true
                    LogHelper.checkString(2132018616)
                    if (flag.equals(null)) {
                        LogHelper.checkString(2132018612)
                    }
                    // This is only reached out of home. The alternate string needs the feature
                    // flag on, a program allowed out of home, and recordable content.
                    if (AppManager.dependencies.getClientConfig().isEnabled("enable_play_recordings_ooh")
                        && data.programData?.let { MediaPlaybackHelper.isProgramPlayableOutOfHome(it) } == true
                        && RecordingUtils.isRecordable(data.programData)
                    ) {
                        stringId = 2132018761
                    }
                }
                AppManager.dependencies.getLocalizedStrings().getString(stringId)
            }
            2 -> {
                // View type 3 picks the first string of each pair, here and in actions 3 and 4.
                stringId = if (viewType == 3) 2132017393 else 2132017394
                AppManager.dependencies.getLocalizedStrings().getString(stringId)
            }
            3 -> {
                stringId = if (viewType == 3) 2132018957 else 2132018963
                AppManager.dependencies.getLocalizedStrings().getString(stringId)
            }
            4 -> {
                stringId = if (viewType == 3) 2132017530 else 2132017531
                AppManager.dependencies.getLocalizedStrings().getString(stringId)
            }
            5 -> AppManager.dependencies.getLocalizedStrings().getString(stringId)
            6 -> {
                stringId = 2132018026
                AppManager.dependencies.getLocalizedStrings().getString(stringId)
            }
            else -> ""
        }

        button.text = buttonMsg
        // Unlisted actions map to an empty string, which hides the button. Any text shows it.
        button.visibility = if (StringUtils.hasText(buttonMsg)) View.VISIBLE else View.GONE
        button.isClickable = true
        // The listener is set even when the button ends up hidden.
        button.setOnClickListener(ToggleRecordingClickListener(button, isMainRecordBtn, this, data, action, multiView, viewType, callback))
    }

    /**
     * The TV details screens' watch/record button: bound as [bindWithDefaults] binds it (the
     * arguments in the same order).
     */
    fun bindWatchButton(
        button: Button,
        contentData: ContentData,
        viewType: Int,
        callback: RecordingResultCallback?,
        multiView: Boolean,
        activeMenuKey: Int,
        directEpisodeDisplay: Boolean
    ) = bindWithDefaults(button, contentData, viewType, callback, multiView, activeMenuKey, directEpisodeDisplay)

    /**
     * The TV details screens' delete/stop buttons: [bindCustomAction] for the action [viewType]; the
     * screens hand their views and content as they hold them, which must be set by then.
     */
    fun bindRecordingButton(viewType: Int, button: Button?, contentData: ContentData?, callback: RecordingResultCallback?, retry: RetryCallback?) =
        bindCustomAction(viewType, button!!, contentData!!, callback, retry)

    /** Releases the current action handler (its pending result and presenter) as the screen that bound the buttons goes away. */
    fun unbind() {
        if (::recordingActionHandler.isInitialized) {
            recordingActionHandler.dispose()
        }
    }

    companion object {
        /**
         * [binder]'s default record button binding for [contentData] (the player's record button).
         * The binder has no compact or player-only form: [isCompact] and [fromPlayer] name the
         * caller's view and change nothing in the binding.
         */
        @JvmStatic
        fun bindWithDefaults(
            binder: RecordingButtonBinder,
            button: Button,
            contentData: ContentData,
            viewType: Int,
            isCompact: Boolean = false,
            fromPlayer: Boolean = false
        ) = binder.bindWithDefaults(button, contentData, viewType)
    }
}
