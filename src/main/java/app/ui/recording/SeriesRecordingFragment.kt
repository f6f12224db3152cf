/*
 * Hosts the series recording options flow inside a full-screen dialog, swapping child screens
 * (schedule, options, keep-at-most count and channel picker) into one container. When the view is
 * created, the presenter is attached, and the options are loaded on an IO thread and delivered on
 * the main thread; errors are logged and handed to an error handler with a retry. ActionHandler is
 * the listener the presenter and child screens call to move between screens. The dialog's back
 * handling depends on which screen currently sits in the container.
 */
package app.ui.recording

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.OptionsListener
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import com.symerex.client.connect.core.recording.RecordingErrorHandler2
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.SeriesOptionsHolder
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsListener
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingRequest
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.recordings.MobileRecordingActionPresenter
import app.ui.util.TrackedFragmentDialog
import app.recording.series.SeriesKeepAtMostFragment
import retry.RetryRunnable
import series.ChannelPickerFragment
import series.ScheduleFragment
import series.SeriesOptionsFragment
import app.stats.DispatchRunnable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SeriesRecordingFragment : TrackedFragmentDialog() {


    /**
     * actionPresenter and seriesRecordingModel must be assigned before onViewCreated, which reads
     * both.
     */
    lateinit var actionPresenter: MobileRecordingActionPresenter
    val actionHandler = ActionHandler()


    lateinit var seriesRecordingModel: SeriesOptionsHolder
    var recordingDetails: RecordingResultCallback? = null
    /**
     * Must be assigned before openOptions or openChannelPicker is called, as both read it.
     */
    lateinit var optionsModel: SeriesRecordingOptions
    val presenter = SeriesOptionsPresenter()
    private var loadDisposable: Disposable? = null

    override fun onDestroyView() {
        // Disposing here stops a load that is still running from delivering its result or error
        // after the view is gone.
        loadDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        if (activity != null) {
            // This is the full-screen theme chosen by setStyle in onCreate.
            val theme = theme
            return RecordingDialog(activity, theme)
        }
        throw IllegalStateException("No activity available!")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.recordings_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attach(actionPresenter, seriesRecordingModel, actionHandler, recordingDetails)

        loadDisposable = seriesRecordingModel.loadOptions().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DispatchRunnable(this, 19)::run) {
                AppLogger.getInstance().error("SeriesRecordingOptions", "Failed to Load Series Recording Options Model: $it")
                val retry = RetryRunnable(this, 18)
                // The retry runnable is passed to the handler so that the load can be started
                // again from the error UI.
                RecordingErrorHandler2(it, null, retry, actionPresenter.dictionary, null).handleError()
            }
    }

    /**
     * Each open method builds a new child screen and replaces whatever is in the container, so
     * only one screen is shown at a time.
     */
    inner class ActionHandler : SeriesOptionsListener {

        override fun openSeriesOptions() {
            val options = seriesRecordingModel.options.options
            val originalOptions = seriesRecordingModel.options.originalOptions
            // When there are no original options, -1 is passed as the original keep-at-most count.
            val ro = SeriesRecordingRequest(options.keepAtMost, originalOptions?.keepAtMost ?: -1)

            val keepFragment = SeriesKeepAtMostFragment()
            // When contentData is null, the fragment is still shown, but without a request, close
            // callback or content set on it.
            seriesRecordingModel.contentData?.let {
                val closeCallback = object : OptionsListener {
                    // Stores the chosen count in the live options and then goes back to the
                    // schedule, so both outcomes (changed and back) end on the schedule screen.
                    override fun onCountChanged(count: Int) {
                        seriesRecordingModel.options.options.keepAtMost = count
                        actionHandler.openSchedule()
                    }

                    override fun onBack() {
                        actionHandler.openSchedule()
                    }
                }
                keepFragment.seriesOptionsModel = ro
                keepFragment.closeCallback = closeCallback
                keepFragment.contentData = it
            }
            showFragment(keepFragment)
        }

        override fun openOptions() {
            val optionsFragment = SeriesOptionsFragment()
            optionsFragment.options = optionsModel
            optionsFragment.presenter = presenter
            showFragment(optionsFragment)
        }

        override fun openSchedule() {
            val fragment = ScheduleFragment()
            fragment.seriesRecordingModel = seriesRecordingModel
            fragment.presenter = presenter
            showFragment(fragment)
        }

        override fun closeDialog() {
            this@SeriesRecordingFragment.dismiss()
        }

        override fun openChannelPicker() {
            val channelPickerFragment = ChannelPickerFragment()
            // When there are no original options, an original post-roll duration of 0 is used; the
            // current options' value is passed as the first argument.
            val postRollDuration = optionsModel.originalOptions?.postRollDuration ?: 0
            channelPickerFragment.postRollSettings = PostRollSettingsModel(optionsModel.options.postRollDuration,
                    postRollDuration)
            channelPickerFragment.options = optionsModel
            // Passing this handler lets the channel picker call the same navigation methods.
            channelPickerFragment.listener = this
            showFragment(channelPickerFragment)
        }

        fun showFragment(fragment: Fragment) {
            val transaction = childFragmentManager.beginTransaction()
            // replace removes the previous child screen, so findFragmentById in onBackPressed sees
            // only the newest one.
            transaction.replace(R.id.fragment_container, fragment, null)
            transaction.commit()
        }

        /**
         * Shows the dialog's first screen, the schedule, once the options have loaded (back on
         * the schedule closes the dialog).
         */
        fun dispatchAction() {
            openSchedule()
        }
    }

    inner class RecordingDialog(activity: FragmentActivity, theme: Int) : Dialog(activity, theme) {
        // On the schedule screen back closes the dialog; elsewhere it returns to the schedule
        override fun onBackPressed() {
            // When nothing has been placed in the container yet, for example while the options are
            // still loading, back closes the dialog.
            val current = childFragmentManager.findFragmentById(R.id.fragment_container)
            if (current is ScheduleFragment) {
                cancel()
            } else if (current != null) {
                actionHandler.openSchedule()
            } else {
                cancel()
            }
        }

        // Notifies the callback with an empty result when none has been set
        override fun dismiss() {
            // A result of null means none was recorded, so the callback, if set, receives 0, an
            // empty string and false.
            super.dismiss()
            if (presenter.result == null) {
                presenter.callback?.onResult(0, "", false)
            }
        }
    }
}
