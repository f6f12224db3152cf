/*
 * Hosts a rows fragment for a details screen and routes its focus and click events to an inline
 * info module. onCreate reads the reference ids, type, network and other options from the
 * arguments and builds the click dispatcher, record-key controller and cymeVanModule.
 * onViewCreated then adds a VerticalRowsFragment under the tag "DetailsRowFragment", giving it an
 * adapter built from the subclass's presenter selector and registering this fragment as its click
 * and selection listener. Clicking a ContentData item in an inline row shows its info inline.
 * onKeyUp handles BACK and RECORD.
 */
package app.details;

import app.browse.CallbackDispatcher;
import app.cymevan.CymeVanFactory;
import app.cymevan.CymeVanModule;
import app.recording.series.RecordKeyController;
import app.recording.series.SeriesRecordingActionHandler;
import app.rows.RowUtils;
import app.screens.PlaybackBaseFragment;
import app.tv.filter.InlineRowPresenter;
import tv.inline.ContentWrapper;
import tv.inline.InlineOptions;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;

import java.util.ArrayList;

/**
 * Base fragment for details screens showing content rows with inline info.
 */
public abstract class DetailsFragment extends PlaybackBaseFragment implements BaseOnItemViewSelectedListener<Object>,
    BaseOnItemViewClickedListener {

    /**
     * Assigned only when onViewCreated creates a new rows fragment, so it stays null when the
     * child manager already holds one.
     */
    public ObjectAdapter detailsAdapter;
    public VerticalRowsFragment rowsFragment;

    /**
     * RECORD in onKeyUp starts a series recording only while this is non-null.
     */
    public ContentData selectedContent;
    public String network;
    public String refId;
    /**
     * Updated by onItemClicked only when the clicked row item is a ListRow; any other click leaves
     * the previous row here.
     */
    public ListRow selectedRow;

    public ContentData.Type contentType;
    public String refType;
    public String sharedId;
    /**
     * The TV's inactivity timer (MovieDetailsFragment.onActivityCreated, its only user, starts it): opening a
     * details page counts as activity, so the standby countdown starts again from there.
     */
    public app.playback5.StandbyTimer screenController = app.playback5.StandbyTimer.getInstance();
    public static final int DEFAULT_TYPE = 0;

    public CallbackDispatcher clickCallback;
    /**
     * Boxed, so it stays null when the fragment has no arguments; with arguments but no key,
     * getBoolean gives false.
     */
    public Boolean fromHptScreen;

    /**
     * Built in onCreate; the selection and click handlers use it without a null check, so they
     * need onCreate to have run.
     */
    public CymeVanModule cymeVanModule;

    public abstract ContentData resolveContent(ContentData detailsData);

    // creates the presenter selector for the details rows
    public abstract ClassPresenterSelector createContentSource();

    /**
     * Called once, in onCreate, to configure cymeVanModule.
     */
    public abstract CymeVanFactory.CymeVanCallback createAdapterConfig();

    /**
     * Null when there are no arguments or the "channelIdList" key is absent.
     */
    public ArrayList channelIdList;
    /**
     * Both ids start as "" and are read with "" as the default, so arguments never leave them
     * null.
     */
    public String metaDataRootId = "";
    public String externalProviderId = "";

    @Override
    public boolean onKeyUp(final KeyEvent keyEvent) {
        // BACK is not consumed: after notifying the controls and unbinding the recording button,
        // it still falls through to super.onKeyUp.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            controlsInterface.onBackPressed();
            // playerController is created in onCreate, so a key event before then finds it null.
            RecordKeyController actionHandler = playerController;
            if (actionHandler != null) {
                RecordingButtonBinder binder = actionHandler.binder;
                if (binder != null) {
                    binder.unbind();
                }
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {
            if (selectedContent != null) {
                // The handler is created on the first RECORD press and reused on later presses.
                if (overlayController == null) {
                    overlayController = new SeriesRecordingActionHandler(
                        getContext(), uiInterface, controlsInterface);
                }
                overlayController.startSeriesRecording(selectedContent, null);
                // RECORD is consumed only when there is content to record; otherwise it goes on to
                // the base class like any other key.
                return true;
            }
        }
        return super.onKeyUp(keyEvent);
    }

    public RecordKeyController playerController;

    @Override
    public void onItemSelected(Presenter.ViewHolder vh, Object data, RowPresenter.ViewHolder rvh, Object item) {
        // The content comes from the selected data when that is a ContentData; otherwise it comes
        // from a ContentWrapper row item.
        ContentData contentData = null;
        if (data instanceof ContentData) {
            contentData = (ContentData) data;
        } else if (item instanceof ContentWrapper) {
            contentData = ((ContentWrapper) item).content();
        }

        if (contentData != null) {
            this.contentData = contentData;
            // onItemClicked makes the view non-clickable when it shows inline info, so selecting it in an
            // inline row makes it clickable again.
            if (rvh instanceof InlineRowPresenter.InlineViewHolder) {
                vh.view.setClickable(true);
                cymeVanModule.onInlineRowSelected();
            }

            // Reselecting the item whose info the inline module already holds calls onItemClicked
            // again. That call does nothing when the content came from a ContentWrapper, since
            // data is then not a ContentData. The check needs the content id to be non-null.
            if (contentData.id.equals(cymeVanModule.contentId)) {
                onItemClicked(vh, contentData, rvh, item);
            }
        } else {
            // Selecting anything without content, such as a header, clears the inline module.
            cymeVanModule.clear();
        }

    }

    /**
     * Each call builds a new adapter on a fresh presenter selector, with row animations turned off
     * on that selector.
     */
    public ObjectAdapter resetContent() {
        ClassPresenterSelector content = createContentSource();
        RowUtils.disableRowAnimations(content);
        return new ArrayObjectAdapter(content);
    }

    /**
     * Click event attached to the presenters.
     *
     * <b>NOTE:</b> This must disable clickable for the view holder when it redirects.
     */
    @Override
    public void onItemClicked(
        Presenter.ViewHolder vh, Object data, RowPresenter.ViewHolder rvh, Object item) {
        // Only ContentData items react. The view is made non-clickable so repeated presses do
        // nothing until onItemSelected makes it clickable again.
        if (data instanceof ContentData) {
            ContentData contentData = (ContentData) data;
            vh.view.setClickable(false);
            if (item instanceof ListRow) {
                selectedRow = (ListRow) item;
            }

            if (rvh instanceof InlineRowPresenter.InlineViewHolder) {
                SimpleInlineContainer container =
                    ((InlineRowPresenter.InlineViewHolder) rvh).container;
                // The options carry the network taken from the arguments, which may be null.
                InlineOptions options = new InlineOptions(network);
                cymeVanModule.show(container, contentData, vh.view, options);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            refId = getArguments().getString("refid");
            refType = getArguments().getString("reftype");
            sharedId = getArguments().getString("sharedid");
            // "contenttype" must be a valid ordinal of ContentData.Type. When the key is missing,
            // getInt gives 0, which selects the first constant; any index outside the range
            // throws.
            contentType = ContentData.Type.values()[getArguments().getInt("contenttype")];
            network = getArguments().getString("network");
            fromHptScreen = getArguments().getBoolean("isFromHPTScreen");
            metaDataRootId = getArguments().getString("metaDataRootId","");
            externalProviderId = getArguments().getString("externalProviderId","");
            channelIdList = getArguments().getStringArrayList("channelIdList");

        }
        // These three are built whether or not arguments were given; cymeVanModule takes its
        // callback from the subclass's createAdapterConfig.
        clickCallback = new CallbackDispatcher(this, 4);
        playerController = new RecordKeyController(uiInterface, controlsInterface);

        cymeVanModule = CymeVanFactory.createCymeVanModule(uiInterface, controlsInterface, createAdapterConfig());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain details_rows_section, which onViewCreated uses as the container
        // of the rows fragment.
        return inflater.inflate(R.layout.details_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This is the same unbinding that BACK performs, so the recording button is released even
        // when the screen closes another way.
        RecordKeyController actionHandler = playerController;
        if (actionHandler != null) {
            RecordingButtonBinder binder = actionHandler.binder;
            if (binder != null) {
                binder.unbind();
            }
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fm = getChildFragmentManager();

        // The tag check keeps a second rows fragment from being added when one with that tag is
        // already in the child manager. In that case rowsFragment and detailsAdapter are left
        // unchanged.
        if (fm.findFragmentByTag("DetailsRowFragment") == null) {
            rowsFragment = new VerticalRowsFragment();
            // Despite the local's name, resetContent returns the rows adapter, not a presenter
            // selector.
            final ObjectAdapter presenterSelector = resetContent();
            detailsAdapter = presenterSelector;
            rowsFragment.setAdapter(detailsAdapter);

            rowsFragment.setOnItemViewClickedListener(this);
            rowsFragment.setOnItemViewSelectedListener(this);

            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.details_rows_section, rowsFragment, "DetailsRowFragment");
            ft.commit();
        }
    }

    /** The rows and the title view open over them (DetailsSeriesEpisodeFragment's BACK and focus handling). */
    public final DetailsRowController rowController = new DetailsRowController(this);

    /** Called each time the screen is shown again (onResume); a screen refreshes what may have changed meanwhile. */
    public void onScreenResumed() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hook runs after the base class has resumed.
        onScreenResumed();
    }
}
