/*
 * Shows one recorded movie and keeps the screen current. onCreate looks up the recording named by
 * the ref-id argument, maps it into contentData and subscribes to recording changes. Each change,
 * and onViewCreated, calls loadMovieRecording, which fetches the program's recording state on an
 * IO thread and redraws poster, title, metadata and badges on the main thread. onStart and the
 * record actions' callbacks call updateViewState, which picks the controls to show from
 * contentData. A missing or failed recording ends in an alert whose dismissal finishes the
 * activity.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import alert.AlertDialogBase
import alert.SimpleAlert
import badge.BadgeBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.presenters.BadgeView
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageTextListener
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.util.StringUtils
import app.ui.util.RecordingSpanFormatter

class MovieRecordingDetailsFragment : Fragment(), RecordingDialogCallbacks {

    /**
     * Listens for recording changes from onCreate until onDestroy, and is also handed to
     * PlaybackFlow when playback starts.
     */
    private var subscription: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * Holds the latest state load; it is disposed before each new load and when the view is
     * destroyed.
     */
    private var loadDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    /**
     * Starts as the locally looked-up recording and is replaced by each successful load; it stays
     * null if the ref id matches nothing.
     */
    private var contentData: ContentData? = null

    private lateinit var moviePosterImage: SimpleDraweeView
    private lateinit var movieImagePlaceholder: TextView
    private lateinit var primaryTitleText: TextView
    private lateinit var secondaryMetaDataText: TextView
    /**
     * Public so PlaybackResultListener can make it clickable again after a failed playback.
     */
    lateinit var playMovieButton: LinearLayout
    private lateinit var recordButton: Button
    private lateinit var recordButtonPresenter: RecordingsPresenterProvider
    private lateinit var movieInfoButton: Button
    private lateinit var movieSaveButton: Button
    private lateinit var movieUnSaveButton: Button
    private lateinit var savedHoursText: TextView
    private lateinit var discontinuityRecordingText: TextView
    private lateinit var dismissButton: ImageButton
    private lateinit var spinner: ProgressBar
    private lateinit var playMovieText: TextView

    private lateinit var recMovieBadgeView: BadgeView

    private var refId:String? = null
    private var programId:String? = null
    /**
     * Set only in bindRecordingData, from RecordingUtils.isFutureRecording on the looked-up
     * recording.
     */
    var isRecurring:Boolean = false
    private var contentKey:String? = null
    /**
     * Ignores its three arguments and simply redraws the controls after a save or unsave action.
     */
    private val recordCallback = RecordingResultCallback { _, _, _ -> updateViewState() }

    fun onRecordingSaved() {}

    fun showLoading() {
        spinner.visibility = View.VISIBLE
    }

    fun hideLoading() {
        spinner.visibility = View.GONE
    }

    fun onRecordingsChanged() {}

    /**
     * The recording actions' dialogs are shown through the parent fragment manager under one fixed
     * tag.
     */
    override fun showDialog(dialog: androidx.fragment.app.DialogFragment) = dialog.show(parentFragmentManager, "dialog_fragment")

    /**
     * Spinner and blocking requests all drive the same progress bar.
     */
    override fun showSpinner() = showLoading()

    override fun hideSpinner() = hideLoading()

    override fun showBlocking() = showLoading()

    override fun hideBlocking() = hideLoading()

    /**
     * Does nothing while programId is null, which is the case when bindRecordingData found no
     * recording.
     */
    fun loadMovieRecording() {
        if (programId != null) {
            // Only the newest load may update the views, because every recording change starts
            // another one.
            loadDisposable?.dispose()
            loadDisposable = RecordingManager.loadProgramRecordingState(programId!!)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ result2 ->
                        if (result2 is Result2.Success<*>) {
                            // The unchecked cast assumes a successful load always carries
                            // ContentData.
                            val cd = result2.value as ContentData
                            // Copies the watched flag from the recording already on screen onto
                            // the fresh one, so a reload does not reset it.
                            contentData?.selectedRecording?.let { cd.selectedRecording?.is_watched = it.is_watched }
                            contentData = cd

                            FrescoImage.Builder(moviePosterImage).apply {
                                cacheKey = "movie_recording_details_poster"
                                placeholder(2131166456, 2131166455)
                                error(2131166456, 2131166455)
                                setFromContent(contentData!!, "poster", false)
                                aspect = FrescoImage.ImageAspect.POSTER
                                listener = ImageTextListener(movieImagePlaceholder, true)
                            }.load()

                            // The title followed by ClientUtils' language-code suffix, used both
                            // as the heading and as the poster placeholder text.
                            val name: CharSequence = contentData?.title +
                                    ClientUtils.getLangCodeSuffix(contentData!!)
                            primaryTitleText.text = name
                            movieImagePlaceholder.text = name

                            if (contentData != null) {
                                // Passes a template naming the rating and the duration, separated
                                // by a bullet, for bindRecordingText to fill.
                                RecordingSpanFormatter.bindRecordingText(secondaryMetaDataText, contentData!!,
                                        StringBuilder().append("{parental_guidance_rating} \u2022 {duration} "), true)
                            }

                            // Badges are bound only when a recording is selected; their disposable
                            // is kept on the badge view itself.
                            if (contentData?.selectedRecording != null) {
                                val badgeBinder = BadgeBinder()
                                val disposable = badgeBinder.bindBadges(recMovieBadgeView, ProgressBar(context),
                                        contentData!!, false, recMovieBadgeView.rootView, false, true, false)
                                recMovieBadgeView.badgeUpdateDisposable = disposable
                            }
                        } else {
                            // Any result other than Success shows the alert, which finishes the
                            // activity when dismissed.
                            showErrorDialog()
                        }
                        hideLoading()
                    }
                    ) { throwable ->
                        AppLogger.getInstance().logError(MANAGE_RECORDINGS, "Error occured while fetching movie recording: $throwable")
                        hideLoading()
                    }
        }
    }

    /**
     * bindRecordingData runs here, before any view exists, so contentData is ready when onStart
     * calls updateViewState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refId = arguments?.getString(REF_ID)
        if (activity != null) {
            // The presenter is created only when an activity is attached, and updateViewState
            // relies on it.
            recordButtonPresenter = RecordingsPresenterProvider(this, requireActivity())
        }
        bindRecordingData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rec_movie_details_fragment, container, false)
    }

    override fun onDestroyView() {
        // Stops a pending load so its result cannot reach views that are gone.
        loadDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        subscription?.dispose()
        loadDisposable?.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        // The content tracker holds this recording only while the screen is resumed.
        AppLogger.getInstance().contentTracker.updateContentData(null)
        super.onPause()
    }

    override fun onResume() {
        AppLogger.getInstance().contentTracker.updateContentData(contentData)

        if (contentData != null && contentData!!.selectedRecording != null) {
            // A recording marked delete_on_hold starts playback by itself; the click is posted so
            // it runs after onResume, and it only plays if updateViewState attached a listener.
            if (contentData!!.selectedRecording.delete_on_hold) {
                Handler(Looper.getMainLooper()).post { playMovieButton.performClick() }
            }
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Runs after onViewCreated has bound every view, so the lateinit views are set.
        updateViewState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The result comes back through the main-thread scheduler, so it is handled only after
        // this method returns and the views below are bound.
        loadMovieRecording()
        spinner = view.findViewById(R.id.ppl_wait_progress)
        dismissButton = view.findViewById(R.id.dismiss_button)
        playMovieButton = view.findViewById(R.id.play_movie_button)
        recordButton = view.findViewById(R.id.record_button)
        movieInfoButton = view.findViewById(R.id.movie_info_button)
        moviePosterImage = view.findViewById(R.id.movie_poster)
        movieImagePlaceholder = view.findViewById(R.id.movie_poster_placeholder)
        primaryTitleText = view.findViewById(R.id.primary_title_text)
        secondaryMetaDataText = view.findViewById(R.id.secondary_metadata_text)
        movieSaveButton = view.findViewById(R.id.movie_save_button)
        movieUnSaveButton = view.findViewById(R.id.movie_unsave_button)
        savedHoursText = view.findViewById(R.id.save_hours_text)
        discontinuityRecordingText = view.findViewById(R.id.discontinuity_message_text)

        playMovieText = view.findViewById(R.id.play_movie_text)
        recMovieBadgeView = view.findViewById(R.id.rec_badges)
    }

    /**
     * For example, an unknown refId gives a null recording, so contentData and programId stay
     * null, loads do nothing and updateViewState shows the error alert.
     */
    fun bindRecordingData(){
        if (refId != null) {
            val r = RecordingUtils.getRecording(refId!!)
            if (r != null) {
                contentData = ContentDataMapper.fromRecording(r, null, false)
                programId = contentData?.selectedRecording?.program_id
                contentKey = contentData?.contentKey()
                isRecurring = RecordingUtils.isFutureRecording(r)
            }
        }
        // Every change event reloads the program's state, replacing any load still running.
        subscription = RecordingManager.getRecordingChanges().subscribe { loadMovieRecording() }
    }

    fun updateViewState() {
        // All three main buttons start hidden on each redraw, so only those that pass their checks
        // below reappear.
        showLoading()
        playMovieButton.visibility = View.GONE
        recordButton.visibility = View.GONE
        movieInfoButton.visibility = View.GONE
        if (contentData != null) {
            val matchingRecording = contentData!!.selectedRecording
            // The discontinuity message is shown or hidden from the selected recording alone.
            if (RecordingUtils.isDiscontinuity(matchingRecording)) {
                discontinuityRecordingText.visibility = View.VISIBLE
            } else {
                discontinuityRecordingText.visibility = View.GONE
            }
            if (MediaPlaybackHelper.canPlayContentInHome(contentData!!)) {
                playMovieButton.visibility = View.VISIBLE
                val label = playMovieText.text
                playMovieButton.contentDescription = StringUtils.buildContentDescription(label, contentData?.title,
                        AppManager.dependencies.getLocalizedStrings().getString(R.string.play_movies_content_description))
                playMovieButton.setOnClickListener {
                    // Blocks repeated taps; PlaybackResultListener finishes the activity on
                    // success and re-enables the button on error.
                    playMovieButton.isClickable = false
                    PlaybackFlow.from(activity, this@MovieRecordingDetailsFragment)
                            .startPlayback(contentData, subscription, false, PlaybackResultListener(this))
                }
            }

            // Recordings protected from deletion are only enabled when DND tagging is off
            recordButtonPresenter.bindWithDefaults(recordButton, contentData!!,
                    3, { _, _, _ -> updateViewState() }, false, -1,
                    if (matchingRecording != null && ClientUtils.isDndTaggingEnabled())
                        !RecordingUtils.isDoNotDelete(matchingRecording) else true)

            // The info button is always offered once content is known.
            movieInfoButton.visibility = View.VISIBLE
            movieInfoButton.setOnClickListener { launchInfoDialog() }

            // If the recording can be marked, the save button is bound to custom action 10; if it
            // is already marked, the unsave button is bound to action 11. Otherwise neither
            // button's visibility is changed here.
            if (RecordingUtils.canMarkDoNotDelete(contentData!!)) {
                movieSaveButton.visibility = View.VISIBLE
                movieUnSaveButton.visibility = View.GONE
                recordButtonPresenter.bindCustomAction(10, movieSaveButton,
                        contentData!!, recordCallback) { updateViewState() }
            } else if (RecordingUtils.isDoNotDelete(contentData!!.selectedRecording)) {
                movieSaveButton.visibility = View.GONE
                movieUnSaveButton.visibility = View.VISIBLE
                recordButtonPresenter.bindCustomAction(11, movieUnSaveButton,
                        contentData!!, recordCallback, null)
            }
            dismissButton.setOnClickListener { dismissFragment() }

            if (contentData?.selectedRecording == null) {
                savedHoursText.visibility = View.GONE
            } else {
                // Despite its name, isSeries holds the do-not-delete flag, so the saved-time
                // message appears only for recordings kept from deletion.
                val isSeries = RecordingUtils.isDoNotDelete(contentData!!.selectedRecording)
                savedHoursText.visibility = if (isSeries) View.VISIBLE else View.GONE
                if (isSeries) {
                    savedHoursText.text = RecordingUtils.getSavedTimeMessage(
                        contentData!!.selectedRecording
                    )
                }
            }
            // The spinner shown at the top is hidden only on this path; the null path hides it
            // inside showErrorDialog.
            hideLoading()
        } else {
            showErrorDialog()
        }
    }

    private fun launchInfoDialog() {
        // Opens the info sheet for the same refId inside this fragment's child fragment manager.
        RecordingInfoBottomSheet.newInstance(refId).show(childFragmentManager, null)
    }

    private fun dismissFragment() {
        // Closes the whole hosting activity, not just this fragment.
        activity?.finish()
    }

    private fun showErrorDialog() {
        hideLoading()
        // Clears any alert already up before showing this one.
        AlertDialogBase.clearCurrent()
        SimpleAlert.SimpleAlertBuilder().apply {
            positiveButtonTextId = R.string.generic_ok
            titleId = R.string.conflicts_detected_title
            messageId = R.string.conflicts_detected_message
            dismissListener = DialogInterface.OnDismissListener { dismissFragment() }
        }.showAlert()
    }

    companion object {

        /**
         * Log tag for load errors.
         */
        private const val MANAGE_RECORDINGS = "ManageRecordings"
        /**
         * Argument key that carries the recording's ref id.
         */
        private const val REF_ID = "mRefId"

    }

    /** The recording shown, as the play button plays it (null until it has loaded). */
    val content: ContentData?
        get() = contentData

    /** The screen's context for the recording actions' messages; null while the fragment is not attached. */
    override fun context(): android.content.Context? = context
}
