/*
 * Carries out recording actions for the mobile client on behalf of a screen whose
 * RecordingDialogCallbacks sits in delegate. The lifecycle hooks drive that screen's spinner and
 * blocking overlay. Single-program recording and details navigation go through deep links opened
 * on the Activity held in context. Series recording and storage prompts appear as an options sheet
 * or an alert, and extra-time and series-option fragments reach the screen through showScreen.
 * Cancellation goes to RecordingManager and is reported on the main thread.
 */
package com.symerex.client.connect.mobile.recordings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import alert.AlertBuilder;
import alert.AlertClickListener;
import alert.SimpleAlert;
import analytics.AnalyticsTracker;
import playback.PlaybackCallbackAdapter;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.recording.PerformLoginAction;
import com.symerex.client.connect.core.recording.PostRollDurationUpdater;
import com.symerex.client.connect.core.recording.PostRollSettingsModel;
import com.symerex.client.connect.core.recording.RecordingActionBase;
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.recording.SeriesOptionsHolder;
import com.symerex.client.connect.core.util.DismissListener;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.util.StringUtils;
import consumers.ResultConsumer;
import app.deeplink2.DeepLinkBuilder;
import app.ui.util.BaseDialog;
import com.symerex.client.connect.core.ErrorConsumer;

import options.RecordingOptionsAdapter;
import options.RecordingOptionsPresenter;
import app.overlay.InfoOverlayManager;
import app.series.SharedAssetEpisodeSource;
import app.ui.recording.SeriesRecordingFragment;

import java.util.ArrayList;

public final class MobileRecordingActionPresenter extends RecordingActionBase {

	/** The screen's RecordingDialogCallbacks; release() clears it. */
	public Object delegate;

	public MobileRecordingActionPresenter(Context context) {
		super(context);
	}

	/**
	 * Each lifecycle hook forwards to one RecordingDialogCallbacks method; delegate is cast and
	 * called with no null check, so it must be set and not yet released.
	 */
	@Override
	public final void onStart() {
        ((RecordingDialogCallbacks)delegate).showSpinner();
	}

	@Override
	public final void onStop() {
        ((RecordingDialogCallbacks)delegate).hideSpinner();
	}

	@Override
	public final void onPause() {
        ((RecordingDialogCallbacks)delegate).showBlocking();
	}

	@Override
	public final void onResume() {
        ((RecordingDialogCallbacks)delegate).hideBlocking();
	}

	@Override
	public final void recordProgram(ContentData programData, RecordingResultCallback resultCallback) {
		// resultCallback is settled as cancelled before navigating; it is not handed to the deep
		// link, so nothing done on the linked page reports back through it.
		notifyCancelled(resultCallback);

		// The program's series keys the page (the series' recordings list), and the query is built from the same program.
		String page = programData.getSeriesId();
		// The localized page name and the series id form the path, and the query string built next
		// is joined to it by plain concatenation.
		String path = DeepLinkBuilder.buildPageLink(DeepLinkBuilder.appManager.getString(2132018398), page);
		String queryParams = DeepLinkBuilder.buildScheduledRecordingQuery(programData);

		// context must be an Activity, or this cast throws a ClassCastException.
		DeepLinkBuilder.openLink((Activity) context, path + queryParams, null, null);
	}

	@Override
	public final void recordSeries(ContentData programData, RecordingResultCallback resultCallback) {
        InfoOverlayManager overlayManager = InfoOverlayManager.instance;
        Activity activity = (Activity) context;
        // This root view only serves as the inflation parent for the sheet below.
        View rootView = activity.findViewById(2131428205);
        Object delegate = this.delegate;
        SharedAssetEpisodeSource episodeSource = new SharedAssetEpisodeSource(programData);
        // blockingSubscribe holds the calling thread until the source completes, so availableItems
        // and otherItems are filled before they are read.
        episodeSource.getObservable().blockingSubscribe(new ResultConsumer(23), new ErrorConsumer(19));
        ArrayList episodeOptions = (ArrayList) episodeSource.availableItems;
        // When both option lists are empty, no sheet is shown and resultCallback is settled as
        // cancelled.
        boolean noEpisodeOptions = StringUtils.isEmpty(episodeOptions);
        ArrayList seriesOptions = (ArrayList) episodeSource.otherItems;
        // Show the options sheet only when there is something to offer
        if (!noEpisodeOptions || !StringUtils.isEmpty(seriesOptions)) {
            // The options presenter reports through the same screen delegate and resultCallback
            // given to this call.
            RecordingOptionsPresenter optionsPresenter = new RecordingOptionsPresenter();
            optionsPresenter.delegate = delegate;
            optionsPresenter.resultCallback = resultCallback;
            BaseDialog optionsDialog = new BaseDialog(activity);
            ViewGroup parent = (ViewGroup) rootView;
            // Inflated against the root view for its layout params but not attached;
            // setContentView below attaches it to the dialog instead.
            View optionsView = LayoutInflater.from(activity).inflate(2131623987, parent, false);
            RecordingOptionsAdapter.ViewHolder optionsHolder = new RecordingOptionsAdapter.ViewHolder(optionsView);
            optionsDialog.setContentView(optionsView);
            // Cancel goes through the overlay manager that shows the dialog rather than dismissing
            // the dialog directly.
            optionsHolder.cancelButton.setOnClickListener(v -> overlayManager.dismiss());
            optionsDialog.setOnDismissListener(new DismissListener(resultCallback, 2));
            optionsPresenter.bind(episodeOptions, seriesOptions, optionsHolder, activity);
            overlayManager.show(optionsDialog);
            AnalyticsTracker.trackScreen("Recording Program Options");
        } else {
            notifyCancelled(resultCallback);
        }
	}

	@Override
	public final void editSeriesOptions(PerformLoginAction action, RecordingResultCallback recordingDetails) {
        // A negative time_available is clamped to 0, so a summary of -5 shows as "0" while 42
        // shows as "42".
        long timeAvailable = Math.max(RecordingManager.recordingStorage.getUsageSummary().time_available, 0L);
        AlertBuilder alertBuilder = super.createDialogBuilder(recordingDetails);
        alertBuilder.titleId = 2132017346;
        // Both placeholders are replaced in the localized template: {TIME_AVAILABLE} with the
        // clamped number and {CARRIER_PHONE_NUMBER} with a second localized string.
        alertBuilder.message = AppManager.dependencies.getLocalizedStrings()
                .formatWithReplacements(2132018992,
                        ImmutableMap.of("{TIME_AVAILABLE}",
                                String.valueOf(timeAvailable),
                                "{CARRIER_PHONE_NUMBER}",
                                AppManager.dependencies.getLocalizedStrings().getString(2132017405)));
        alertBuilder.positiveButtonTextId = 2132018733;
        alertBuilder.negativeButtonTextId = 2132018732;
        alertBuilder.tagged = true;
        // Both buttons report to the listener from createRecordAction, built from the same action
        // and callback passed here.
        alertBuilder.buttonListener = createRecordAction(action, recordingDetails);
        alertBuilder.showAlert();
	}

    @Override
    public final void recordWithOptions(SeriesOptionsHolder seriesOptionsHolder, RecordingResultCallback resultCallback) {
        // The fragment gets the series options, the result callback and this presenter, then goes
        // through showScreen, which drops it once delegate has been released.
        SeriesRecordingFragment recordingFragment = new SeriesRecordingFragment();
        recordingFragment.seriesRecordingModel = seriesOptionsHolder;
        recordingFragment.setRecordingDetails(resultCallback);
        recordingFragment.actionPresenter = this;

        showScreen(recordingFragment);
    }

    @Override
	public final void updateRecording(ContentData recordingData, boolean showAlert, PostRollSettingsModel postRollSettingsModel, PostRollDurationUpdater postRollDurationUpdater) {
        // The extra-time dialog is built before the branch so the alert path can hand it to its
        // button listener.
        final ExtraTimeDialogFragment extraTimeDialog = new ExtraTimeDialogFragment();
        extraTimeDialog.model = postRollSettingsModel;
        extraTimeDialog.onPostRollSelected = postRollDurationUpdater;
        // With showAlert the alert comes first and the dialog is reached only through
        // PlaybackCallbackAdapter, which holds this presenter and the dialog; without it the
        // dialog is shown at once.
        if (showAlert) {
            SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
            builder.titleId = 2132017729;
            builder.messageId = 2132017728;
            builder.setButtons(2132019107, -1, 2132018268);
            builder.tagged = true;
            builder.buttonListener = new PlaybackCallbackAdapter(3, this, extraTimeDialog);
            builder.showAlert();
        } else {
            showScreen(extraTimeDialog);
        }
    }

	@Override
    public final void deleteRecording(ContentData recordingData, RecordingResultCallback recordingDetails) {
        // Navigates to the recording's details page: the current Activity is finished first and
        // then used to open the link.
        Context activityContext = context;
        try {
            // Any exception from here through openLink, including a non-Activity context, is
            // caught and logged, so nothing propagates to the caller.
            String contentId = RecordingUtils.getDetailsReference(recordingData).contentId;
            String path = DeepLinkBuilder.buildPageLink(DeepLinkBuilder.appManager.getString(2132018373), contentId);
            AppLogger.get().debug("MobileRecordingActionPresenter", "Go to details path: {}", path);
            ((Activity) activityContext).finish();
            DeepLinkBuilder.openLink((Activity) activityContext, path, null, null);
        } catch (Exception e) {
            AppLogger.get().error("MobileRecordingActionPresenter", "showMovieDetailsScreen: ", e);
        }
    }

    @Override
	public final void showScreen(DialogFragment fragment) {
        // After release() delegate is null and fragments passed here are never shown.
        if (delegate != null) {
            ((RecordingDialogCallbacks)delegate).showDialog(fragment);

        }
    }

    @Override
    public final void release() {
        if (delegate != null) {
            delegate = null;
        }
    }

    /**
     * Cancels the recording through RecordingManager; the callback hears the result on the main
     * thread (success, or the error message). Required by RecordingActionBase.
     */
    @Override
    public final void cancelRecording(ContentData data, RecordingResultCallback callback) {
        // Success reports code 0, an empty message and true; a failure passes the error message
        // through String.valueOf, so a null message arrives as the text "null" with false.
        RecordingManager.INSTANCE.cancelRecording(data)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> callback.onResult(0, "", true),
                        error -> callback.onResult(0, String.valueOf(error.getMessage()), false));
    }
}
