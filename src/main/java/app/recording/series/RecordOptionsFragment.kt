/*
 * Shows the options of a series recording rule on the TV and lets the user change them before
 * saving. onCreate builds a RecordingProvider. onViewCreated binds the SeriesOptionsPresenter to
 * the model and the RecordingActionCallbacks, wraps the inflated layout in an OptionsViewHolder
 * for the SeriesRecordingBinder, hides the options and loads them off the main thread. Each picker
 * dialog writes its choice into model.options.options through a callback, which calls
 * refreshOptions to rebind the views. model and recordingListener must be assigned before the view
 * is created, and uiInterface and controlsInterface must be non-null whenever they are used, since
 * they are dereferenced with !!.
 */
package app.recording.series

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.browse.DeferredRunnable
import app.browse.ErrorDialogAction
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.OptionsListener
import com.symerex.client.connect.core.recording.PostRollSelectionListener
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.SeriesOptionsHolder
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsListener
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingBinder
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingRequest
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingView
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.tv.R
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class RecordOptionsFragment : PlaybackBaseFragment() {
    /**
     * Null until onViewCreated creates it; ErrorConsumer and onResume check for null before
     * touching it.
     */
    var optionsView: OptionsViewHolder? = null

    /** Listener passed on to the series options presenter.  */
    @JvmField
    var recordingListener: RecordingResultCallback? = null

    /**
     * Assigned in onCreate; it supplies the presenter bound in onViewCreated and handles load
     * failures in ErrorConsumer.
     */
    lateinit var recordingActionHandler: RecordingProvider

    /** Binds the option values to the views.  */
    val seriesOptionsBinder = SeriesRecordingBinder()

    val seriesOptionsPresenter = SeriesOptionsPresenter()
    /**
     * Subscription of the options load started in onViewCreated; onDestroyView disposes it so
     * neither the success runnable nor ErrorConsumer runs after the view is gone.
     */
    var channelsObserver: CallbackCompletableObserver? = null
    /**
     * Must be assigned before onViewCreated; the dialogs edit model.options.options and pass
     * model.options.originalOptions alongside the edited value.
     */
    lateinit var model: SeriesOptionsHolder

    class OptionsViewHolder(view: ViewGroup) : SeriesRecordingView {
        /**
         * Every lookup runs in the constructor, and a missing id fails construction because these
         * properties are non-null.
         */
        val container: LinearLayout = view.findViewById(R.id.options_fragment_container)
        val titleView: TextView = view.findViewById(R.id.series_options_title_view)
        val primaryValueView: AnimatedTextView = view.findViewById(R.id.series_options_value_view)
        val secondaryValueView: AnimatedTextView = view.findViewById(R.id.series_options_secondary_view)
        val tertiaryValueView: AnimatedTextView = view.findViewById(R.id.series_options_champion_view)
        @JvmField
        val rowLayout: LinearLayout = view.findViewById(R.id.button_row_layout)
        val valueLabelView: AnimatedTextView = view.findViewById(R.id.series_options_value_label)
        val actionButton: AnimatedButton = view.findViewById(R.id.series_options_action)

        /**
         * Always null, so the binder's headerView is null on this screen.
         */
        fun getContentView(): View? = null

        fun getActionButtonView(): View = actionButton

        fun getRowLayout(): LinearLayout = rowLayout

        fun getSecondaryView(): View = secondaryValueView

        fun getTertiaryView(): View = tertiaryValueView

        fun getPrimaryView(): View = primaryValueView

        fun getValueLabelView(): View = valueLabelView

        override fun setTitle(title: String) {
            titleView.text = title
        }

        fun setValueLabel(title: String?) {
            valueLabelView.text = title
        }

        fun setPrimaryValue(value: String?, contentDescription: String) {
            primaryValueView.text = value
            primaryValueView.contentDescription = contentDescription
        }

        fun setSecondaryValue(value: String?, contentDescription: String) {
            secondaryValueView.text = value
            secondaryValueView.contentDescription = contentDescription
        }

        fun setTertiaryValue(value: String?, contentDescription: String) {
            tertiaryValueView.text = value
            tertiaryValueView.contentDescription = contentDescription
        }

        // The binder's names for the same views: the TV screen has no header and no cancel button
        // (BACK cancels); repeat, channels and extra time fill the three value views and the
        // keep-at-most choice the value label of the button row.
        override val headerView: View? get() = getContentView()
        override val saveButton: View get() = getActionButtonView()
        override val cancelButton: View? get() = null
        override val repeatButton: View get() = getPrimaryView()
        override val channelsButton: View get() = getSecondaryView()
        override val keepAtMostButton: View get() = getValueLabelView()
        override val keepAtMostContainer: View get() = getRowLayout()

        override fun setRepeatText(text: String, contentDescription: String) = setPrimaryValue(text, contentDescription)

        override fun setChannelsText(text: String, contentDescription: String) = setSecondaryValue(text, contentDescription)

        override fun setPostRollText(text: String, contentDescription: String) = setTertiaryValue(text, contentDescription)

        override fun setKeepAtMostText(text: String) = setValueLabel(text)

        /**
         * The description maps to the same secondary view that shows the channels text.
         */
        override fun getDescriptionView(): View = getSecondaryView()

        /** The view focused once options for a new rule are shown: the save button. */
        val defaultFocusView: View get() = getActionButtonView()
    }

    inner class RecordingActionCallbacks : SeriesOptionsListener {
        /**
         * Only the channel dialog is kept here; the keep-at-most and extra-time dialogs are not
         * dismissed by dismissActions or dismissAndClose.
         */
        var dialog: SeriesActionsChannelFragment? = null

        override fun showKeepAtMostDialog() {
            val episodeKeepAmount = model.options.options.keepAtMost
            // Paired with the current value; when there are no originalOptions this falls back to
            // -1.
            val episodeIndex = model.options.originalOptions?.keepAtMost ?: -1

            val recordingModel = SeriesRecordingRequest(episodeKeepAmount, episodeIndex)
            val durationCallback = DurationCallback()
            val keepAtMostDialog = SeriesKeepAtMostFragment()
            val contentData = model.contentData
            // Without contentData the dialog still opens with its presenter, but no request, close
            // callback or content is set, so DurationCallback is not attached.
            if (contentData != null) {
                keepAtMostDialog.seriesOptionsModel = recordingModel
                keepAtMostDialog.closeCallback = durationCallback
                keepAtMostDialog.contentData = contentData
            }
            keepAtMostDialog.presenter = controlsInterface!!
            val fragmentManager = uiInterface!!.fragmentManager
            // The tag is one past the current back stack depth: with two entries on the stack the
            // tag is "3".
            keepAtMostDialog.show(fragmentManager, (fragmentManager.backStackEntryCount + 1).toString())
        }

        override fun showActionsChannelDialog() {
            val channelDialog = SeriesActionsChannelFragment()
            channelDialog.presenter = controlsInterface!!
            channelDialog.actionPresenter = seriesOptionsPresenter
            channelDialog.seriesRecordingModel = model
            channelDialog.optionsModel = model.options
            channelDialog.listener = ChannelPickerCallback()
            dialog = channelDialog
            val fragmentManager = uiInterface!!.fragmentManager
            channelDialog.show(fragmentManager, (fragmentManager.backStackEntryCount + 1).toString())
        }

        override fun showExtraTimeDialog() {
            val keepAmount = model.options.options.postRollDuration
            // Unlike keep-at-most, a missing originalOptions gives 0 here, not -1.
            val episodeIndex = model.options.originalOptions?.postRollDuration ?: 0
            val recordingModel = PostRollSettingsModel(keepAmount, episodeIndex)
            // SeriesExtraTimeFragment shows the dialog itself; the chosen value comes back through
            // PaddingCallback.
            SeriesExtraTimeFragment.showExtraTimeDialog(model.contentData, recordingModel, uiInterface!!, controlsInterface!!, PaddingCallback())
        }

        override fun dismissActions() {
            dialog?.dismiss()
            dialog = null
        }

        override fun dismissAndClose() {
            dialog?.dismiss()
            dialog = null
            // Besides closing the channel dialog, this also pops the options screen.
            uiInterface!!.popScreen(true)
        }
    }

    inner class PaddingCallback : PostRollSelectionListener {
        override fun onSelected(value: Int) {
            // Writes into the edited options, not originalOptions, then rebinds so the new extra
            // time shows at once.
            model.options.options.postRollDuration = value
            refreshOptions()
        }
    }

    inner class DurationCallback : OptionsListener {
        override fun onCountChanged(value: Int) {
            // Same pattern for keep-at-most: the edited options take the picked count and the
            // views are rebound.
            model.options.options.keepAtMost = value
            refreshOptions()
        }

        /**
         * Backing out of the dialog leaves keepAtMost unchanged.
         */
        override fun onBack() {
            /* no-op */
        }
    }

    inner class ChannelPickerCallback

    /**
     * Receives a failed options load on the main thread.
     */
    inner class ErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // The progress shown in onViewCreated is hidden first, for every error.
            controlsInterface!!.hideProgress()
            // Only CHANNELS_NOT_FOUND_ERROR reveals the options; other errors leave the container
            // INVISIBLE.
            if (throwable is SimpleException && throwable.errorType === ErrorType.CHANNELS_NOT_FOUND_ERROR) {
                //Without channels the options are shown anyway.
                if (optionsView != null) {
                    optionsView!!.container.visibility = View.VISIBLE
                }
            }
            AppLogger.getInstance().logError("RecordOptionsFragment", "Error retrieving channels for a series", throwable.message)
            // Every error, the channels case included, is logged and passed to the handler with an
            // ErrorDialogAction built from this fragment.
            recordingActionHandler.handleRecordingError(throwable, null, ErrorDialogAction(this@RecordOptionsFragment, 15), null)
        }
    }

    override fun onKeyUp(keyEvent: KeyEvent): Boolean {
        // Acts only while the fragment is added and only for BACK; other keys go straight to
        // super.
        if (this.isAdded && keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            if (seriesOptionsPresenter.error == null) {
                //Report an empty result when no error is set.
                seriesOptionsPresenter.resultListener?.onResult(0, "", false)
            }
        }
        // The return value is always super's, whether or not a result was reported.
        return super.onKeyUp(keyEvent)
    }

    fun refreshOptions() {
        // Rebinds every view from the model's current options; the dialog callbacks call this
        // after each change.
        seriesOptionsBinder.updateView()
    }

    override fun getTitle(): String = "Series Recording Actions"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment has no context, so it must be attached; this must run before
        // onViewCreated, which reads recordingActionHandler.presenter.
        recordingActionHandler = RecordingProvider(context ?: throw IllegalStateException("Context not available!"), uiInterface!!, controlsInterface!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Not attached to the container here; the root must be a ViewGroup, since onViewCreated
        // casts it.
        return inflater.inflate(R.layout.fragment_options, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (channelsObserver != null) {
            channelsObserver?.let { DisposableHelper.dispose(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        //Refresh the options once they are shown.
        if (optionsView?.container?.visibility == View.VISIBLE) {
            // The container is INVISIBLE while loading, so a resume during the load skips
            // rebinding.
            refreshOptions()
        }
        // Reads model, so model must be set before the first resume as well.
        AppLogger.getInstance().contentInfo.updateSeriesData(model.contentData)
        controlsInterface!!.trackScreen("Series Recording Actions")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val optionsPresenter = this.seriesOptionsPresenter
        // The actions presenter comes from the provider built in onCreate.
        val recordingActions = recordingActionHandler.presenter
        val actionHandler = RecordingActionCallbacks()
        optionsPresenter.bind(recordingActions, model, actionHandler, recordingListener)
        optionsView = OptionsViewHolder(view as ViewGroup).also {
            this.seriesOptionsBinder.bind(it, model, seriesOptionsPresenter)
            // isInitialized is set only after both the presenter and the binder are bound.
            this.isInitialized = true
        }
       //Load our options.
        optionsView?.container?.visibility = View.INVISIBLE
        // On failure ErrorConsumer hides this progress again.
        controlsInterface!!.showProgress()
        // Loading runs on the io scheduler and both outcomes arrive on the main thread; the
        // subscription is kept so onDestroyView can dispose it.
        channelsObserver = this.model.loadOptions().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeferredRunnable(this, 21), ErrorConsumer()) as CallbackCompletableObserver
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /** Posts the delayed steps of the loaded options (DeferredRunnable's options-loaded arm). */
    val handler = android.os.Handler(android.os.Looper.getMainLooper())

    /** [optionsView] under the name DeferredRunnable's options-loaded arm reads. */
    val views: OptionsViewHolder? get() = optionsView

    /** [seriesOptionsPresenter] under the name DeferredRunnable's options-loaded arm reads. */
    val presenter: SeriesOptionsPresenter get() = seriesOptionsPresenter
}
