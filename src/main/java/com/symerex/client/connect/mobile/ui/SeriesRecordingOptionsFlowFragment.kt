/*
 * Hosts the series recording options flow in a full-screen dialog whose container shows one child
 * screen at a time. actionPresenter and seriesRecordingModel must be assigned before the view is
 * created, because onViewCreated binds the presenter with them and starts loading options.
 * optionsModel must be assigned before showOptions or showDetails runs. Options load on the io
 * scheduler and are delivered on the main thread. ActionsListener is handed to the presenter and
 * switches between the recording, options and details screens.
 */
package com.symerex.client.connect.mobile.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.Fragment
import com.hay.tv.platform.R
import com.symerex.client.connect.core.datasources.ErrorHandlerAction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.ActionPresenter
import com.symerex.client.connect.core.recording.ErrorDialog
import com.symerex.client.connect.core.recording.RecordingActionBase as RecordingPresenter
import com.symerex.client.connect.core.recording.SeriesRecordingArgs
import com.symerex.client.connect.core.recording.SeriesRecordingModel
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsListener
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.core.ui.BaseDialogFragment
import rx.Subscription
import rx.schedulers.Schedulers
import scheduling.MainThreadScheduler
import seriesrecording.SeriesOptionsDetailFragment
import seriesrecording.SeriesOptionsFragment
import seriesrecording.SeriesRecordingFragment

class SeriesRecordingOptionsFlowFragment : BaseDialogFragment() {

    /**
     * The presenter and the dialog's back handling both use this one instance.
     */
    val actionsListener = ActionsListener()

    val seriesOptionsPresenter = SeriesOptionsPresenter()

    lateinit var optionsModel: SeriesRecordingOptions

    lateinit var actionPresenter: ActionPresenter

    lateinit var seriesRecordingModel: SeriesRecordingModel

    /**
     * This may stay null and is passed to bind as it is.
     */
    var recordingPresenter: RecordingPresenter? = null

    /**
     * This is kept so onDestroyView can unsubscribe from the options load.
     */
    private var optionsSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // We don't want a title bar
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ownerActivity = activity

        // Throws when the fragment is not attached, because the dialog needs a FragmentActivity as
        // its context.
        ownerActivity ?: throw IllegalStateException("No activity available!")

        // The dialog gets this fragment so it can read the presenter result when dismissed and
        // reach actionsListener when back is pressed.
        return SeriesRecordingDialog(ownerActivity, this, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_container, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Attach the actions listener
        // Bind any actions that can be performed on this dialog
        seriesOptionsPresenter.bind(actionPresenter, seriesRecordingModel, actionsListener, recordingPresenter)
        // Load the save options
        optionsSubscription = seriesRecordingModel.loadOptions()
                .subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.get())
                .subscribe(ErrorHandlerAction(this, 13),
                        {
                            // On a load failure, the error is logged and then shown in an
                            // ErrorDialog whose DismissAction is given this fragment.
                            AppLogger.getInstance().error("SeriesRecordingOptions",
                                    "Failed to Load Series Recording Options Model: $it")

                            ErrorDialog(it, null, DismissAction(this),
                                    actionPresenter.context).show()
                        })
    }

    override fun onDestroyView() {
        // Unsubscribing before super keeps a late result or error from reaching a fragment whose
        // view is gone.
        optionsSubscription?.unsubscribe()
        optionsSubscription = null
        super.onDestroyView()
    }

    companion object {
        /**
         * This is the series count used when optionsModel has no seriesRecording or its count is
         * null.
         */
        const val DEFAULT_INT = 0
    }

    inner class ActionsListener : SeriesOptionsListener {

        /**
         * Each show method builds a new fragment, gives it the shared model and presenter, and
         * passes it to showFragment.
         */
        override fun showOptions() {
            val option = SeriesOptionsFragment()

            option.options = optionsModel
            option.presenter = seriesOptionsPresenter

            showFragment(option)
        }

        override fun showRecordingModel() {
            val seriesRecordingFragment = SeriesRecordingFragment()

            seriesRecordingFragment.model = seriesRecordingModel
            seriesRecordingFragment.presenter = seriesOptionsPresenter

            showFragment(seriesRecordingFragment)
        }

        /**
         * This goes through the dialog's dismiss, which notifies the presenter callback when no
         * result was set.
         */
        override fun dismiss() {
            this@SeriesRecordingOptionsFlowFragment.dismiss()
        }

        override fun showDetails() {
            val detailsFragment = SeriesOptionsDetailFragment()

            optionsModel.run {
                val programId = content.id

                // For example, a model without seriesRecording gives
                // SeriesRecordingArgs(content.id, 0).
                val seriesCount = seriesRecording?.count ?: DEFAULT_INT

                detailsFragment.args = SeriesRecordingArgs(programId, seriesCount)
                // Inside run, this is optionsModel, so the listener has to be named with a label.
                detailsFragment.options = this
                detailsFragment.listener = this@ActionsListener
            }

            showFragment(detailsFragment)
        }

        /**
         * Builds a BackStackRecord directly on the child fragment manager, targeting the dialog's
         * fragment_container.
         */
        fun showFragment(fragment: Fragment) {
            // Show the given fragment in the dialog's container
            val fragmentManager = BackStackRecord(childFragmentManager)

            fragmentManager.h(R.id.fragment_container, fragment, null)
            fragmentManager.d()
        }
    }
}
