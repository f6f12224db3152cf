package app.details2;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import alert.ErrorAlert;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks;
import com.symerex.client.connect.mobile.BaseDetailActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.playback.PlaybackFlow;
import com.symerex.client.connect.mobile.playback.PlaybackLayoutController;
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider;

/**
 * Base of the phone's details pages that can play their content (series and episode details).
 * It reads the item to show from the intent (extras "ref_id", "ref_type", "shared_id"; the
 * playback options through PlaybackDetailsViewModel), binds the page's list, header image,
 * network logo and spinner when the content view is set, and loads the page once it is created.
 * Recording actions started on the page use it for their spinner and dialogs.
 */
public abstract class PlaybackActivity extends BaseDetailActivity implements RecordingDialogCallbacks, screen.PlaybackScreen, modules.ModuleCallbacks {

    /** The item the page shows; null until the page has loaded it. */
    public ContentData contentData;
    public String refId;
    public String refType;
    public String sharedId;
    public String profileId;

    public RecyclerView recyclerView;
    public ImageView headerImage;
    public ImageView networkLogoView;
    /** The progress bar of the item's watched position, when the page shows one. */
    public ProgressBar progressBarTarget;
    public ProgressBar loadingView;

    /** While true, onResume logs no screen view; the page logs it once it knows its name. */
    public boolean mDisableAutomaticScreenLogging;

    public final PlaybackDetailsViewModel viewModel = new PlaybackDetailsViewModel();
    public PlaybackLayoutController playbackLayoutController;
    private RecordingsPresenterProvider recordingsPresenterProvider;

    /** Loads (or reloads) the page for refId/refType. */
    public abstract void initializePage();

    /** Picks the header image and progress bar the page shows now. */
    public abstract void updateImageBounds();

    public abstract void setActionBarTitle(String title);

    /** Error alerts on these pages need no extra handling when dismissed. */
    @Override
    public ErrorAlert.ErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializePage();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent();
        initializePage();
        // the page already shows its content (initializePage loads nothing then): a play request starts it here
        if (contentData != null) {
            loadHeaderImagesAndSections();
        }
    }

    private void readIntent() {
        android.content.Intent intent = getIntent();
        viewModel.handleIntent(intent);
        if (intent != null && intent.hasExtra("ref_id")) {
            refId = intent.getStringExtra("ref_id");
            refType = intent.getStringExtra("ref_type");
            sharedId = intent.getStringExtra("shared_id");
        } else if (intent != null && intent.getData() != null && intent.getData().getPathSegments().size() >= 2) {
            // a details link (DeepLinkBuilder.buildContentDetailsLink): /TYPE/ID, a recorded movie's /details/recording/ID
            refType = intent.getData().getPathSegments().get(intent.getData().getPathSegments().size() - 2);
            // the path's "sharedref" is the "shared_ref" type that buildTypedLink was given (and ContentRefUtils fetches by)
            if ("sharedref".equals(refType)) refType = "shared_ref";
            refId = intent.getData().getLastPathSegment();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        recyclerView = findViewById(R.id.details_container_recyclerview);
        headerImage = findViewById(R.id.details_header_image);
        networkLogoView = findViewById(R.id.details_network_logo);
        loadingView = findViewById(R.id.progress_view);
        // the phone page's watched-position bar (a tablet's details section sets its own in updateImageBounds)
        progressBarTarget = findViewById(R.id.details_progress_bar);
    }

    /** Uses the page's toolbar, when its layout has one, as the action bar. */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** Hides the header image and network logo until the new content binds them. */
    public void resetHeader() {
        if (headerImage != null) {
            headerImage.setVisibility(View.GONE);
        }
        if (networkLogoView != null) {
            networkLogoView.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the watched-position bar's range; a page without one ignores this. */
    public void setProgressBounds(int min, int max) {
        if (progressBarTarget != null) {
            progressBarTarget.setMin(min);
            progressBarTarget.setMax(max);
        }
    }

    /**
     * Called once the content is known: a page opened to play starts playback of it once (the
     * intent is then consumed) in the page's player (dispatch5.DispatchTask 4: the content the
     * playback flow resolved, else the page's content). The header is laid out once its row is
     * bound (onBound).
     */
    public void loadHeaderImagesAndSections() {
        if (contentData != null && viewModel.getShouldStartPlaybackImmediately() && !viewModel.getIntentConsumed()) {
            viewModel.setIntentConsumed(true);
            ContentData toPlay = viewModel.getContentToPlay();
            runOnUiThread(new app.dispatch5.DispatchTask(4, this, toPlay != null ? toPlay : contentData));
        }
    }

    /** A row of the page is bound: the header and progress bar are laid out for it. */
    @Override
    public void onBound() {
        updateImageBounds();
    }

    @Override
    public void logScreenView() {
        if (!mDisableAutomaticScreenLogging) {
            super.logScreenView();
        }
    }

    public RecordingsPresenterProvider getRecordingsPresenterProvider() {
        if (recordingsPresenterProvider == null) {
            recordingsPresenterProvider = new RecordingsPresenterProvider(this, this);
        }
        return recordingsPresenterProvider;
    }

    /** Creates the controller that moves the player between the page and full screen. */
    public void preparePlaybackHandler() {
        if (playbackLayoutController == null) {
            PlaybackLayoutController controller = new PlaybackLayoutController();
            controller.activity = this;
            controller.hostActivity = this;
            controller.ownerActivity = this;
            controller.recyclerView = recyclerView;
            // the page's content, laid out without padding while the player is full screen
            controller.statusBarSpacer = findViewById(android.R.id.content);
            playbackLayoutController = controller;
        }
    }

    public PlaybackLayoutController getPlaybackHandler() {
        return playbackLayoutController;
    }

    /** As the phone player's screen: whether the player is still loading. */
    private final LoadState loadState = new LoadState(false);

    @Override
    public LoadState getLoadState() {
        return loadState;
    }

    /** The player left the page: the header and progress bar are laid out again for the content shown. */
    @Override
    public void refreshUI(Object content) {
        updateImageBounds();
    }

    /** The watched-position bar shows where the player stopped (seconds; -1 unknown). */
    @Override
    public void updatePosition(long position, long duration) {
        if (progressBarTarget != null && position >= 0 && duration > 0) {
            setProgressBounds(0, (int) duration);
            progressBarTarget.setProgress((int) position);
        }
    }

    @Override
    public void showDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), "dialog_fragment");
    }

    @Override
    public void showSpinner() {
        setLoading(true);
    }

    @Override
    public void hideSpinner() {
        setLoading(false);
    }

    /** Like the spinner, and the window takes no focus until hideBlocking. */
    @Override
    public void showBlocking() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setLoading(true);
    }

    @Override
    public void hideBlocking() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setLoading(false);
    }

    /** The screen's context for the recording actions' messages: the activity itself. */
    @Override
    public android.content.Context context() {
        return this;
    }
}
