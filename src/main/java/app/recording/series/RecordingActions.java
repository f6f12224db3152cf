/*
 * Carries out recording actions for the TV screens. It opens fragments and overlays through the
 * navigator, cast to BrowseController, and toggles fullscreen and progress through the screen
 * controller, cast to TvControllerFragment. recordProgram, recordSeries and recordWithOptions open
 * recording screens, deleteRecording opens the movie recording details overlay, and
 * updateRecording and editSeriesOptions show alerts whose button listeners receive this object.
 * release drops both references, so every method that casts and calls them must run before it.
 */
package app.recording.series;

import android.content.Context;

import java.util.List;

import app.movies.MovieRecordingDetailsFragment;
import app.playback5.ActionDispatcher;
import app.playback5.CredentialManager;
import app.recording2.SeriesRecordingDetailsRecordedFragment;
import app.recording2.SeriesRecordingDetailsScheduledFragment;
import app.recording2.SettingsFragmentController;
import app.screens.ContentSource;
import app.screens.PlaybackBaseFragment;
import app.media.session3.CarouselLoadCallback;

import alert.SimpleAlert;

import handlers.BackKeyHandler;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.PerformLoginAction;
import com.symerex.client.connect.core.recording.PostRollDurationUpdater;
import com.symerex.client.connect.core.recording.PostRollSettingsModel;
import com.symerex.client.connect.core.recording.RecordingActionBase;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.recording.SeriesOptionsHolder;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.ResumeCallback;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.util.StringUtils;

public final class RecordingActions extends RecordingActionBase {
    public ContentSource navigator;
    public ResumeCallback screenController;

    public RecordingActions(Context context, ContentSource navigator, ResumeCallback screenController) {
        super(context);
        this.navigator = navigator;
        this.screenController = screenController;
    }

    /**
     * Takes the screen out of fullscreen; resetScreen below puts it back.
     */
    @Override
    public final void refreshScreen() {
        ((TvControllerFragment) screenController).exitFullscreen();
    }

    /**
     * Shows the controller's progress indicator, which hideView hides again.
     */
    @Override
    public final void refreshView() {
        ((TvControllerFragment) screenController).showProgress();
    }

    @Override
    public final void hideView() {
        ((TvControllerFragment) screenController).hideProgress();
    }

    @Override
    public final void release() {
        if (navigator != null) {
            navigator = null;
        }
        if (screenController != null) {
            screenController = null;
        }
    }

    @Override
    public final void resetScreen() {
        ((TvControllerFragment) screenController).enterFullscreen();
    }

    @Override
    public final void recordProgram(ContentData program, RecordingResultCallback callback) {
        // The callback goes to notifyCancelled at once and is not handed to the screen opened
        // below.
        RecordingActionBase.notifyCancelled(callback);
        RecordingUtils utils = RecordingUtils.INSTANCE;
        String id = program.seriesId;
        utils.getClass();
        List recordings = RecordingUtils.getActiveRecordingsForSeries(id);
        SettingsFragmentController fragment;
        // A series with active recordings opens the recorded-details screen; with none, for
        // example a new series, it opens SeriesRecordingDetailsScheduledFragment.
        if (StringUtils.hasElements(recordings)) {
            fragment = new SeriesRecordingDetailsRecordedFragment();
        } else {
            fragment = new SeriesRecordingDetailsScheduledFragment();
        }
        fragment.contentData = program;
        ((BrowseController) navigator).showFragment(fragment, true);
    }

    @Override
    public final void deleteRecording(ContentData recording, RecordingResultCallback callback) {
        // Opens the movie recording details as an overlay, with the recording's data attached and
        // a BackKeyHandler holding this object, the callback and the recording.
        MovieRecordingDetailsFragment details = new MovieRecordingDetailsFragment();
        RecordingUtils.INSTANCE.getClass();
        details.contentData3 = RecordingUtils.attachRecordingData(recording);
        details.backKeyListener = new BackKeyHandler(this, callback, recording, 3);
        PlaybackBaseFragment playback = ((BrowseController) navigator).playbackFragment;
        // The title is copied only from a playback fragment that exists, is visible and has a
        // non-empty title; otherwise details.title keeps its default.
        if (playback != null && playback.isVisible()) {
            String title = playback.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                details.title = title;
            }
        }
        ((BrowseController) navigator).showOverlay(details);
    }

    @Override
    public final void attachFragment(androidx.fragment.app.DialogFragment fragment) {
        // Always throws, so dialogs must not be routed through this handler.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void updateRecording(ContentData recording, boolean confirm, PostRollSettingsModel settings, PostRollDurationUpdater updater) {
        // With confirm set, the change waits on the alert, whose CarouselLoadCallback holds the
        // recording, settings and updater; without it they go straight to
        // CredentialManager.applyPostRollSettings along with both screen references.
        if (confirm) {
            SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
            builder.titleId = R.string.confirm_changes_title;
            builder.messageId = R.string.confirm_changes_message;
            builder.setButtons(2132019107, -1, 2132018268);
            builder.tagged = true;
            builder.buttonListener = new CarouselLoadCallback(this, recording, settings, updater);
            builder.showAlert();
        } else {
            CredentialManager.applyPostRollSettings(recording, settings, navigator, screenController, updater);
        }
    }

    @Override
    public final void recordSeries(ContentData program, RecordingResultCallback callback) {
        RecordingActionBase.notifyCancelled(callback);
        // An item without an asset id opens nothing; its callback has already gone to
        // notifyCancelled above.
        if (StringUtils.isEmpty(program.getAssetId())) {
            return;
        }
        RecordAssetOptionsOverlayFragment fragment = new RecordAssetOptionsOverlayFragment();
        fragment.asset = program;
        ((BrowseController) navigator).showFragment(fragment, true);
    }

    @Override
    public final void editSeriesOptions(PerformLoginAction action, RecordingResultCallback callback) {
        RecordingManager.INSTANCE.getClass();
        // Negative storage time is clamped before formatting: -15 becomes "0" and 120 stays "120"
        // in the {TIME_AVAILABLE} placeholder.
        long available = Math.max(RecordingManager.recordingStorage.getTimeAvailable().time_available, 0L);
        SimpleAlert.SimpleAlertBuilder builder = createDialogBuilder(callback);
        builder.titleId = R.string.edit_option_title;
        builder.message = AppManager.dependencies.getStringProvider()
                .formatString(R.string.can_edit_up_to,
                ImmutableMap.of("{TIME_AVAILABLE}", String.valueOf(available), "{CARRIER_PHONE_NUMBER}",
                AppManager.dependencies.getStringProvider().getString(R.string.carrier_info)));
        builder.setButtons(2132018733, R.string.lean_more, 2132018026);
        builder.tagged = true;
        builder.buttonListener = new ActionDispatcher(this, action, callback, 5);
        builder.showAlert();
    }

    @Override
    public final void recordWithOptions(SeriesOptionsHolder options, RecordingResultCallback callback) {
        // Unlike recordProgram and recordSeries, this passes the callback on, as the fragment's
        // recordingListener.
        RecordOptionsFragment fragment = new RecordOptionsFragment();
        fragment.model = options;
        fragment.recordingListener = callback;
        ((BrowseController) navigator).showFragment(fragment, true);
    }
}
