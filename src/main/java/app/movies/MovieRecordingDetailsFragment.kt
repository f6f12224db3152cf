/*
 * Shows the details of one recording and keeps them current. onViewCreated looks up the widgets
 * and calls refreshRecording. That method either reloads the recording by its program id on an IO
 * thread or reuses contentData as is, then on the main thread passes the result to the static
 * bindViews. bindViews sets button visibility, accessibility text, the watch, delete and stop
 * bindings, the text, the poster, the badges and the left/right D-pad chain. focusedViewId is
 * shared state: bindViews seeds it, onStop saves the focused view's id, and restoreFocus moves
 * focus back there. Two RxJava subscriptions, for recording changes and for the current refresh,
 * are disposed in onDestroy.
 */
package app.movies

import app.recording.series.ManageRecordingsFragment2
import app.recording.series.RecordKeyController as MenuActionHandler


import badge.BadgeBinder

import app.screens.PlaybackBaseFragment

import callbacks.DeleteCallback

import alert.ClickDispatcher as DetailsClickHandler

import app.browse.CallbackDispatcher as DialogAction

import app.alerts.ViewClickHandler as ClickHandler
import alert.AlertDialogBase as DialogManager
import alert.SimpleAlert

import io.reactivex.rxjava3.disposables.Disposable as SubscriptionHandle

import focus.FocusChangeHandler

import mapping.ContentMapper

import metadata.MetadataFormatter as MetadataBinder


import reactive.DeferredTask
import io.reactivex.rxjava3.core.Single as SingleStream
import io.reactivex.rxjava3.core.SingleObserver as SingleStreamObserver


import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.media.MediaHelper
import com.symerex.client.connect.core.presenters.BadgeView
import com.symerex.client.connect.core.recording.RecordingManager
import app.recording.series.RecordingActions
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.ContentUtil as ContentFormatter
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageTextListener as TitleImageListener
import com.symerex.client.util.StringUtils as AccessibilityText
import com.symerex.client.util.NetworkUtil

/**
 * Displays information about a movie recording, with watch, manage recording, details,
 * delete and stop buttons.
 */
class MovieRecordingDetailsFragment : PlaybackBaseFragment() {

    /** The recordings screen that holds this page and shows its loading overlay (ActionRunnable kind 11, its only user). */
    val controller: ManageRecordingsFragment2?
        get() = parentFragment as? ManageRecordingsFragment2

    /** Run when the screen is refreshed */
    @JvmField
    var backRunnable: Runnable? = null

    /** Run when the back key is pressed */
    @JvmField
    var backKeyListener: Runnable? = null

    /** Focused resource ID for D-pad state restoration */
    var focusedViewId = -1

    /** Current recording subscription */
    var recordingSubscription: SubscriptionHandle? = null

    /** Refresh subscription */
    var refreshSubscription: SubscriptionHandle? = null

    /** `true` if the recording is reloaded by its program id; `false` if the current content is used as is */
    var isProgramRecording = true

    /** Whether no load has completed yet */
    var firstLoad = true

    /** Title of the screen */
    @JvmField
    var title: String? = null

    /**
     * Falls back to an empty string, so callers never receive null even before a title is set.
     */
    override fun getTitle(): String = title ?: ""

    /** Button that plays the content */
    var actionButton: AnimatedButton? = null

    /** Button that shows details about the content */
    var detailsButton: AnimatedButton? = null

    /** Poster of the asset */
    var posterImageView: SimpleDraweeView? = null

    /** Widget that displays the title of the asset */
    var titleTextView: TextView? = null

    /** Widget that displays a subtitle of the current asset */
    var subtitleTextView: TextView? = null

    /** Widget that displays the rating and duration of the asset */
    var metadataTextView: TextView? = null

    /** Widget that displays the air time of the program */
    var airTimeTextView: TextView? = null

    /** Button that handles deletion of the recordings */
    var deleteRecordingButton: AnimatedButton? = null

    /** Button that handles the stop of the recordings */
    var stopRecordingButton: AnimatedButton? = null

    /** Layout containing the metadata fields */
    var contentLayout: RelativeLayout? = null

    /**
     * The manage-recording button. bindViews makes it visible only when
     * MediaHelper.canManageRecording allows, and its visibility decides where the watch button's
     * left focus goes.
     */
    var recordingButton: AnimatedButton? = null
    /**
     * Status text. bindViews makes it visible when the recording can be managed and
     * RecordingUtils.shouldShowStatus returns true for it.
     */
    var statusTextView: TextView? = null

    /**
     * Localized strings, read once when the fragment is built and used for the buttons'
     * accessibility descriptions.
     */
    val strings = AppManager.dependencies.getLocalizedStrings()
    var badgeView: BadgeView? = null

    /**
     * A single handler instance passed to both the delete and the stop bindings in bindViews.
     * onCreate subscribes a separate RecordingEventHandler to the change stream.
     */
    val recordingListener = RecordingEventHandler(this)

    /**
     * Runs backRunnable before popping the screen, so whoever set it acts while this screen is
     * still on the stack.
     */
    override fun onRefresh() {
        backRunnable?.run()
        uiInterface!!.popScreen(true)
    }

    override fun onKeyUp(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val fm = fragmentManager
            if (fm != null) {
                // Uses the last back-stack index as a fragment tag. For example, with 3 entries it
                // looks up tag "2" and marks that fragment's view important for accessibility
                // before the back key is handled.
                val index = fm.backStackEntryCount.minus(1)
                val previousFragment = fm.findFragmentByTag(index.toString())
                // The view!! throws if the fragment found under that tag has no view.
                previousFragment?.let { it.view!!.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES }
            }
            backKeyListener?.run()
        }
        // The result of super.onKeyUp is returned whether or not the key was BACK.
        return super.onKeyUp(event)
    }

    /**
     * Refreshes the recording
     */
    fun refreshRecording() {
        // Shows the progress overlay. Both the success path (while still attached) and the error
        // path hide it.
        controlsInterface!!.showProgress()
        // Disposes any refresh still in flight, so only the latest request binds. On first display
        // onViewCreated and then onResume both call this method, and the second call cancels the
        // first.
        refreshSubscription?.dispose()
        val stream: SingleStream<*>
        val data = contentData
        stream = if (isProgramRecording) {
            // Reloads by program_id and converts the result with ContentMapper(6). doOnSuccess
            // runs RecordingResultHandler on each successful result before the observer below sees
            // it.
            val mapped = RecordingManager.fetchRecording(data!!.recording.program_id).map(ContentMapper(6))
            mapped.doOnSuccess(RecordingResultHandler(this))
        } else {
            // In the non-program case the current data is emitted unchanged, so the observer
            // simply rebinds it.
            SingleStream.just<Any>(data!!)
        }

        // Does the work on the IO scheduler and delivers results on the main thread, because the
        // observer touches views.
        stream.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : SingleStreamObserver<Any> {
                override fun onSuccess(data: Any) {
                    // Ignores results that arrive after the fragment is detached or while it is
                    // being removed, so no views are bound for a screen that is leaving.
                    if (!isDetached && !isRemoving) {
                        controlsInterface!!.hideProgress()
                        if (data != null) {
                            val d = data as ContentData
                            // Copies the is_watched flag from the data being replaced onto the new
                            // copy before swapping it in.
                            d.recording.is_watched = contentData!!.recording.is_watched
                            contentData = d
                            bindViews(this@MovieRecordingDetailsFragment)
                        } else if (firstLoad) {
                            DialogManager.clearCurrent()
                            val alertBuilder = SimpleAlert.SimpleAlertBuilder()
                            alertBuilder.titleId = R.string.alert_dialog_error
                            alertBuilder.messageId = R.string.alert_dialog_recording_not_found
                            alertBuilder.positiveButtonTextId = R.string.ok
                            alertBuilder.dismissListener = DialogListener(this@MovieRecordingDetailsFragment)
                            alertBuilder.positiveListener = DialogAction(this@MovieRecordingDetailsFragment, 11)
                            alertBuilder.showAlertIn(activity)
                        } else {
                            uiInterface?.popScreen(true)
                        }
                        // Set after any success handled on an attached fragment, so a later empty
                        // result pops the screen rather than alerting.
                        firstLoad = false
                        refreshSubscription?.dispose()
                    }
                }

                // On failure, logs the error and the network availability, then still binds the
                // existing contentData so the screen shows what it already had.
                override fun onError(e: Throwable) {
                    controlsInterface!!.hideProgress()
                    LogManager.getInstance().error(
                        "i",
                        "Error in Refreshing Recording", e.message)
                    LogManager.getInstance().debug(
                        "NET003DEBUG",
                        "error in MovieRecordingDetailsFragment refreshing recording: {}, network available: {}", e,
                        NetworkUtil.isNetworkAvailable(context)
                    )
                    bindViews(this@MovieRecordingDetailsFragment)
                    refreshSubscription?.dispose()
                }

                // Stores the handle so the next refreshRecording or onDestroy can dispose it.
                override fun onSubscribe(d: SubscriptionHandle) {
                    refreshSubscription = d
                }
            })
    }

    /**
     * Restores D-pad focus on the focused view; falls back on default focusable view
     */
    fun restoreFocus() {
        // There is no view before onCreateView or after the view is destroyed, so there is nothing
        // to focus.
        if (view == null) {
            return
        }

        // With focusedViewId still -1 (View.NO_ID), findViewById returns null and the root
        // fallback is taken.
        val focusedView = requireView().findViewById<View>(focusedViewId)
        if (focusedView == null || focusedView.visibility != View.VISIBLE) {
            // Asks the root view for focus, which either passes it to a focusable child or takes
            // it itself (the root is focusable on Fire TV with announcements).
            requireView().requestFocus()
        } else {
            focusedView.requestFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Moves the data the opener handed over into contentData before any refresh or binding
        // reads it.
        contentData3?.let { contentData = it }
        val flowable = RecordingManager.recordingChanges
        // Listens to recording changes for the fragment's whole life. The !! throws if
        // RecordingManager has no stream, and onDestroy disposes the subscription.
        recordingSubscription = flowable!!.subscribe(RecordingEventHandler(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_movie_recording_details, container, false)

        // on Fire TV with accessibility enabled the root view takes focus
        if (AppManager.dependencies.getAccessibilityHelper().isAnnouncementEnabled() && AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            // With announcements on Fire TV, the root view is made focusable so it can receive
            // focus itself.
            view.isFocusable = true
        }

        return view
    }

    override fun onDestroy() {
        // Disposes both subscriptions so no recording events or refresh results reach a destroyed
        // fragment.
        recordingSubscription?.dispose()
        refreshSubscription?.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (contentData != null) {
            val recording = contentData!!.recording
            if (recording != null) {
                // For a recording flagged delete_on_hold, the DeferredTask is posted to the main
                // looper, so it runs after this onResume pass finishes rather than inside it.
                if (recording.delete_on_hold) {
                    Handler(Looper.getMainLooper()).post(DeferredTask(this, 11))
                }
            }
        }
        // Refreshes on every resume, then moves focus back to the id onStop saved, if that view is
        // still visible.
        refreshRecording()
        restoreFocus()
    }

    override fun onStart() {
        // Passes the current content to the session tracker before the base class starts.
        LogManager.getInstance().sessionTracker.updateContentData(contentData)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()

        // Saves the focused view's id so restoreFocus can return to it on the next resume. The
        // view!! assumes the view still exists at onStop.
        val focusedView = view!!.findFocus()
        if (focusedView != null) {
            focusedViewId = focusedView.id
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // bind views
        actionButton = view.findViewById(R.id.button_watch)
        recordingButton = view.findViewById<AnimatedButton?>(R.id.button_manage_recording)
        statusTextView = view.findViewById<TextView?>(R.id.text_view_status)
        detailsButton = view.findViewById(R.id.button_details)
        posterImageView = view.findViewById(R.id.image_view_poster)
        titleTextView = view.findViewById(R.id.text_view_title)
        subtitleTextView = view.findViewById(R.id.text_view_subtitle)
        metadataTextView = view.findViewById(R.id.text_view_metadata)
        deleteRecordingButton = view.findViewById(R.id.button_delete_recording)
        stopRecordingButton = view.findViewById(R.id.button_stop_recording)
        contentLayout = view.findViewById(R.id.content_wrapper)
        airTimeTextView = view.findViewById(R.id.text_view_air_time)
        badgeView = view.findViewById(R.id.badge_view)

        // Runs the first refresh only after every widget field is set, because bindViews
        // dereferences them all with !!.
        refreshRecording()
    }

    companion object {

        const val NO_ID = 0

        /**
         * Performs binding of views based on the state of the recording
         */
        fun bindViews(fragment: MovieRecordingDetailsFragment) {
            // Every widget and contentData is dereferenced with !!, so this may run only after
            // onViewCreated and with contentData set.
            if (MediaHelper.canManageRecording(fragment.contentData)) {
                fragment.recordingButton!!.visibility = View.VISIBLE
                // Seeds focus on the manage button only when no focus id has been recorded yet
                // (-1), so a saved choice is kept.
                if (fragment.focusedViewId == -1) {
                    fragment.focusedViewId = fragment.recordingButton!!.id
                }
                if (RecordingUtils.shouldShowStatus(fragment.contentData!!.recording)) {
                    fragment.statusTextView!!.visibility = View.VISIBLE
                }

                fragment.recordingButton!!.contentDescription = AccessibilityText.describe(
                    fragment.recordingButton!!.text, fragment.contentData!!.name,
                    fragment.strings.getString(R.string.title_accessibility_content_desc)
                )

                fragment.recordingButton!!.onFocusChangeListener = FocusChangeHandler(fragment, 1)
            }
            // The click handler is attached whether or not the manage button was made visible
            // above.
            fragment.recordingButton!!.setOnClickListener(ClickHandler(fragment, 4))

            fragment.detailsButton!!.visibility = View.VISIBLE
            fragment.detailsButton!!.contentDescription = AccessibilityText.describe(
                fragment.detailsButton!!.text, fragment.contentData!!.name,
                fragment.strings.getString(R.string.title_accessibility_content_desc)
            )
            fragment.detailsButton!!.setOnClickListener(DetailsClickHandler(fragment, 4))


            val menuActionHandler = MenuActionHandler(fragment.uiInterface, fragment.controlsInterface)
            val errorMessageListener = RecordingResultHandler(fragment)
            val data = fragment.contentData!!
            val recording = data.recording
            // Playability must be verified unless the recording check is enabled and the recording
            // is still ongoing. For example, an ongoing recording with the check enabled gives
            // false, while a null recording gives true.
            val isPlayabilityVerificationRequired =
                if (recording != null && ContentFormatter.isRecordingCheckEnabled()) !RecordingUtils.isOngoing(recording) else true

            // Binds the watch button through MenuActionHandler, with RecordingResultHandler as its
            // result listener. The flag computed above is the last argument.
            menuActionHandler.bindWatchButton(
                fragment.actionButton!!,
                data,
                3,
                errorMessageListener,
                true,
                -1,
                isPlayabilityVerificationRequired
            )

            // isShown is false when the button or any ancestor is not visible. In that case, with
            // no focus recorded, focus defaults to the watch button.
            if (!fragment.recordingButton!!.isShown && fragment.focusedViewId == -1) {
                fragment.focusedViewId = fragment.actionButton!!.id
            }

            // With the manage button GONE, left from watch points back to itself so focus stays
            // put. The navigation loop below then recomputes every button's left and right
            // targets.
            if(fragment.recordingButton!!.visibility == View.GONE){
                fragment.actionButton!!.setNextFocusLeftId(R.id.button_watch)
            }
            else{
                fragment.actionButton!!.setNextFocusLeftId(R.id.button_manage_recording)
            }

            fragment.actionButton!!.contentDescription = AccessibilityText.describe(
                fragment.actionButton!!.text, fragment.contentData!!.name,
                fragment.strings.getString(R.string.title_accessibility_content_desc)
            )


            // With announcements enabled, the focus work is posted as FragmentTask(fragment, 1) to
            // the main handler instead of restoring focus right away.
            if (AppManager.dependencies.getAccessibilityHelper().isAnnouncementEnabled()) {
                fragment.mainHandler.post(FragmentTask(fragment, 1))
            } else {
                fragment.restoreFocus()
            }

            // bind all text
            val fullTitle = fragment.contentData!!.name + ContentFormatter.formatTitleSuffix(fragment.contentData)
            fragment.subtitleTextView!!.text = fullTitle
            fragment.titleTextView!!.text = fullTitle
            val metadata = StringBuilder()
            // Builds a template such as "{parental_guidance_rating} • {duration} ".
            // MetadataBinder.bind fills in the placeholders from contentData and writes the result
            // to metadataTextView.
            metadata.append("{parental_guidance_rating} \u2022 ")
            metadata.append("{duration} ")
            MetadataBinder.bind(
                fragment.metadataTextView!!, fragment.contentData!!,
                metadata, true
            )

            // The poster is sized and resized from the default poster dimensions, sourced from the
            // content's "poster" image, and given the title view through TitleImageListener before
            // load().
            val poster = FrescoImage.Builder(fragment.posterImageView!!)

            poster.tag = "movie_recording_details_poster"
            poster.setDimensionsPx(
                R.dimen.source_poster_default_width,
                R.dimen.source_poster_default_height
            )
            poster.resize(
                R.dimen.source_poster_default_width,
                R.dimen.source_poster_default_height
            )
            poster.setFromContent(fragment.contentData!!, "poster", false)
            poster.aspect = FrescoImage.ImageAspect.POSTER
            poster.listener = TitleImageListener(fragment.titleTextView, true)
            poster.load()
            // A second MenuActionHandler is used for the delete and stop bindings, sharing
            // recordingListener.
            val uiInterface = MenuActionHandler(fragment.uiInterface, fragment.controlsInterface)
            val content = fragment.contentData
            val listener = fragment.recordingListener
            // Deletability is checked first, so a recording that is both deletable and ongoing
            // shows Delete only. Only Delete gets a DeleteCallback, and a recording that is
            // neither hides both buttons.
            if (content != null && RecordingUtils.isDeletable(content)) {
                fragment.deleteRecordingButton!!.visibility = View.VISIBLE
                fragment.stopRecordingButton!!.visibility = View.GONE
                uiInterface.bindRecordingButton(
                    10, fragment
                        .deleteRecordingButton, fragment.contentData, listener,
                    DeleteCallback(fragment, 9)
                )
            } else if (content != null && RecordingUtils.isOngoing(content.recording)) {
                fragment.deleteRecordingButton!!.visibility = View.GONE
                fragment.stopRecordingButton!!.visibility = View.VISIBLE
                uiInterface.bindRecordingButton(
                    11, fragment
                        .stopRecordingButton, fragment.contentData, listener, null
                )
            } else {
                fragment.deleteRecordingButton!!.visibility = View.GONE
                fragment.stopRecordingButton!!.visibility = View.GONE
            }



            /* Setup a11y Nav */
            val buttons = arrayOf<View>(
                fragment.recordingButton!!, fragment.actionButton!!, fragment.detailsButton!!,
               fragment.deleteRecordingButton!!, fragment.stopRecordingButton!!
            )
            // For each button in array order, left goes to the nearest earlier visible button and
            // right to the nearest later one. With none found, the button's own id is used.
            // Example: manage and stop GONE, delete visible. Watch gets left = itself and right =
            // details, details gets right = delete, and delete gets right = itself.
            for (x in buttons.indices) {
                val currentButton = buttons[x]
                var lx: Int = currentButton.id
                var rx: Int = currentButton.id
                if (x > 0) {
                    for (i in x - 1 downTo 0) {
                        var button = buttons[i]
                        if (button.visibility == View.VISIBLE) {
                            lx = button.id
                            break
                        }
                    }
                }
                if (x < buttons.size - 1) {
                    var i = x + 1
                    while (i < buttons.size) {
                        val button = buttons[i]
                        if (button.visibility == View.VISIBLE) {
                            rx = button.id
                            break
                        }
                        ++i
                    }
                }
                currentButton.nextFocusLeftId = lx
                currentButton.nextFocusRightId = rx
            }

            // The metadata container is revealed only after all of its fields are bound.
            fragment.contentLayout!!.visibility = View.VISIBLE



            if (fragment.contentData != null) {


                val airTime: String
                if (fragment.contentData!!.recording == null) {
                    fragment.airTimeTextView!!.visibility = View.GONE
                }
                // Air time is shown and formatted only for ongoing recordings. Otherwise the view
                // is set GONE.
                val e0 = RecordingUtils.isOngoing(fragment.contentData!!.recording)
                fragment.airTimeTextView!!.visibility = if (e0) View.VISIBLE else View.GONE
                if (e0) {
                    airTime = RecordingUtils.formatAirTime(fragment.contentData!!.recording)
                    fragment.airTimeTextView!!.text = airTime
                }
            }

            if (fragment.contentData != null) {
                // A new ProgressBar built on the fragment's context is passed to BadgeBinder along
                // with the badge view and its root view.
                val progressBar = ProgressBar(fragment.context)
                val badgeUpdateDisposable = BadgeBinder().bindBadges(
                    fragment.badgeView!!,
                    progressBar, fragment.contentData!!, false, fragment.badgeView!!.rootView,
                    false, true, false
                )
                // Stores the returned disposable on the badge view, overwriting any handle that
                // field already held.
                fragment.badgeView!!.badgeUpdateDisposable = badgeUpdateDisposable
            }
        }
    }

    /** The recording content the screen's openers hand over (Java sets it as a field); it becomes contentData in onCreate. */
    @JvmField
    var contentData3: ContentData? = null

    /** The TV recording actions: the manage button opens the recording's options through it. */
    val recordingController: RecordingActions by lazy { RecordingActions(requireContext(), uiInterface!!, controlsInterface!!) }
}
