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
import androidx.leanback.widget.A_2;
import androidx.leanback.widget.I_2;
import androidx.leanback.widget.N_2;
import androidx.leanback.widget.f_2;
import androidx.leanback.widget.g_2;
import androidx.leanback.widget.y_2;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;

import java.util.ArrayList;

/**
 * Base fragment for details screens showing content rows with inline info.
 */
public abstract class DetailsFragment extends PlaybackBaseFragment implements f_2,
    androidx.leanback.widget.e_2 {

    public A_2 detailsAdapter;
    public VerticalRowsFragment rowsFragment;

    public ContentData selectedContent;
    public String network;
    public String refId;
    public y_2 selectedRow;

    public ContentData.Type contentType;
    public String refType;
    public String sharedId;
    public static final int DEFAULT_TYPE = 0;

    public CallbackDispatcher clickCallback;
    public Boolean fromHptScreen;

    public CymeVanModule cymeVanModule;

    public abstract ContentData resolveContent(ContentData detailsData);

    // creates the presenter selector for the details rows
    public abstract g_2 createContentSource();

    public abstract CymeVanFactory.CymeVanCallback createAdapterConfig();

    public ArrayList channelIdList;
    public String metaDataRootId = "";
    public String externalProviderId = "";

    @Override
    public boolean onKeyUp(final KeyEvent keyEvent) {
        // Back notifies the controls interface, then unbinds the recording button. The event is
        // not consumed and still reaches the superclass.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            controlsInterface.onBackPressed();
            RecordingActionHandler actionHandler = playerController;
            if (actionHandler != null) {
                RecordingButtonBinder binder = actionHandler.binder;
                if (binder != null) {
                    binder.unbind();
                }
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {
            // With nothing selected, the record key falls through to the superclass instead of
            // being consumed.
            if (selectedContent != null) {
                // Created on first use and reused for later record presses.
                if (overlayController == null) {
                    overlayController = new SeriesRecordingActionHandler(
                        getContext(), uiInterface, controlsInterface);
                }
                overlayController.startSeriesRecording(selectedContent, null);
                return true;
            }
        }
        return super.onKeyUp(keyEvent);
    }

    public RecordKeyController playerController;

    @Override
    public void P(I_2.a_2 vh, Object data, N_2.b_2 rvh, Object item) {
        ContentData contentData = null;
        // Content comes from data when it is ContentData, otherwise from a ContentWrapper item.
        // Anything else clears the inline info.
        if (data instanceof ContentData) {
            contentData = (ContentData) data;
        } else if (item instanceof ContentWrapper) {
            contentData = ((ContentWrapper) item).getContentData();
        }

        if (contentData != null) {
            this.contentData = contentData;
            // a0 makes the view non-clickable when it shows inline info, so selecting it in an
            // inline row makes it clickable again.
            if (rvh instanceof InlineRowPresenter.InlineViewHolder) {
                vh.a.setClickable(true);
                cymeVanModule.onInlineRowSelected();
            }

            // Selecting the item whose inline info is already active runs the click path again for
            // it.
            if (contentData.id.equals(cymeVanModule.activeContentId)) {
                a0(vh, contentData, rvh, item);
            }
        } else {
            cymeVanModule.clear();
        }

    }

    public A_2 resetContent() {
        g_2 content = createContentSource();
        RowUtils.disableRowAnimations(content);
        return new androidx.leanback.widget.b_2(content);
    }

    /**
     * Click event attached to the presenters.
     *
     * <b>NOTE:</b> This must disable clickable for the view holder when it redirects.
     */
    @Override
    public void a0(
        I_2.a_2 vh, Object data, N_2.b_2 rvh, Object item) {
        // Only ContentData items react. Clickability is disabled before the inline info is shown,
        // as the method note requires.
        if (data instanceof ContentData) {
            ContentData contentData = (ContentData) data;
            vh.a.setClickable(false);
            if (item instanceof y_2) {
                selectedRow = (y_2) item;
            }

            if (rvh instanceof InlineRowPresenter.InlineViewHolder) {
                SimpleInlineContainer container =
                    ((InlineRowPresenter.InlineViewHolder) rvh).container;
                InlineOptions options = new InlineOptions(network);
                cymeVanModule.show(container, contentData, vh.a, options);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields below keep their defaults, and refId, network and similar
        // fields stay null.
        if (getArguments() != null) {
            refId = getArguments().getString("refid");
            refType = getArguments().getString("reftype");
            sharedId = getArguments().getString("sharedid");
            // The argument is an ordinal into ContentData.Type. A missing value reads 0, the first
            // constant, and an out-of-range value throws ArrayIndexOutOfBoundsException.
            contentType = ContentData.Type.values()[getArguments().getInt("contenttype")];
            network = getArguments().getString("network");
            // Reads false when the argument is absent.
            fromHptScreen = getArguments().getBoolean("isFromHPTScreen");
            // These default to empty strings, so they stay non-null when the arguments lack them.
            metaDataRootId = getArguments().getString("metaDataRootId","");
            externalProviderId = getArguments().getString("externalProviderId","");
            channelIdList = getArguments().getStringArrayList("channelIdList");

        }
        clickCallback = new CallbackDispatcher(this, 4);
        playerController = new RecordKeyController(uiInterface, controlsInterface);

        // createAdapterConfig is called during onCreate, so subclasses must be able to supply it
        // this early.
        cymeVanModule = CymeVanFactory.createCymeVanModule(uiInterface, controlsInterface, createAdapterConfig());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.details_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds the recording button again on destroy, covering exits that did not go through
        // the back key.
        RecordingActionHandler actionHandler = playerController;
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

        // The rows fragment is created and added only when nothing is found for the tag. Otherwise
        // rowsFragment and detailsAdapter keep their current values.
        if (fm.y("DetailsRowFragment") == null) {
            rowsFragment = new VerticalRowsFragment();
            final A_2 presenterSelector = resetContent();
            detailsAdapter = presenterSelector;
            rowsFragment.o0(detailsAdapter);

            rowsFragment.x0(this);
            rowsFragment.y0(this);

            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            // The tag must match the one checked above, or a new rows fragment is added on every
            // view creation.
            ft.h(R.id.details_rows_section, rowsFragment, "DetailsRowFragment");
            ft.m();
        }
    }
}
