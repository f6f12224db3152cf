/*
 * Each CatchupProgramItem is shown as a leanback list row inside a custom root view that adds a
 * channel logo, an optional channel-number title, a divider, a scroll indicator and an inline
 * container. On bind, the logo is loaded and the number is set when the feature flag is on. The
 * row's visibility is synced with its item count, and a data observer and a child-selection
 * listener are attached. Unbind removes both from the same adapter and grid. The selection
 * listener sends the selected position and row item to focusListener. It shows the indicator once
 * the position reaches 2.
 */
package app.dispatch4;

import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.ImageData;

import app.guide.AppUtils;

import java.util.ArrayList;

/**
 * Presenter for catchup rows.
 */
@SuppressWarnings({"Convert2Diamond", "unused"})
public final class CatchupPresenter extends ListRowPresenter {
    // This is optional. While it is null, a selection only toggles the indicator. Anything the
    // listener throws is rethrown wrapped in a RuntimeException, so it surfaces on the UI thread.
    public DispatchAdapter focusListener;

    /**
     * Shows or hides the ViewHolder's components depending on whether the row has any items.
     *
     * @param progItem The current catchup item, containing an item adapter.
     * @param vh       The view holder to update.
     */
    public static void updateVisibility(CatchupProgramItem progItem, ViewHolder vh) {
        // A row with no items hides all of its parts, including the whole row view, and stops
        // taking focus, so focus skips empty channels. For example, a pager holding 0 items gives
        // GONE and not focusable, and one holding 3 items gives VISIBLE and focusable.
        ViewGroup container = vh.logoContainer;
        boolean isProgValid = progItem.pager.items.size() > 0;
        int visibility = isProgValid ? View.VISIBLE : View.GONE;
        container.setVisibility(visibility);
        vh.logo.setVisibility(visibility);
        vh.titleText.setVisibility(visibility);
        vh.divider.setVisibility(visibility);
        vh.view.setVisibility(visibility);
        vh.view.setFocusable(isProgValid);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // The custom root is inflated without attaching it to the parent. The base row view is
        // built against the inner container and then added into it, so the grid sits inside the
        // custom layout.
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(2131624392, parent, false);
        ViewGroup container = root.findViewById(2131428171);
        // The standard list row holder is built here only to supply its grid view, which the
        // custom ViewHolder adopts.
        ListRowPresenter.ViewHolder vh = (ListRowPresenter.ViewHolder) super.createRowViewHolder(container);
        container.addView(vh.view);
        ViewHolder holder = new ViewHolder(root, vh, this);
        return holder;
    }

    @Override
    public final void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        // The base bind runs first so the holder's row object and grid adapter are set before
        // updateVisibility and the listeners read them.
        super.onBindRowViewHolder(viewHolder, item);
        ViewHolder vh = (CatchupPresenter.ViewHolder) viewHolder;
        CatchupProgramItem progItem = (CatchupProgramItem) item;

        FrescoImage.Builder builder = new FrescoImage.Builder(vh.logo);
        builder.tag = "replay_channel_logo";
        builder.setPlaceholders(2131166949, 2131166947);
        Channel program = progItem.program;
        builder.setImage(new ImageData(program.thumbnailUuid, program.thumbnailServerId, "thumbnail"));
        builder.aspect = FrescoImage.ImageAspect.LOGO;
        builder.load();

        // With the flag off, setText is skipped, so titleText keeps whatever text it already had
        // from inflation or an earlier bind of this recycled holder.
        if (FeatureFlags.isChannelNumbersEnabled()) {
            String channelNumber = AppUtils.formatChannelNumber(progItem.program);

            vh.titleText.setText(channelNumber);
        }

        // This applies the current state at once. layoutListener only reacts to later changes in
        // the pager's items.
        updateVisibility(progItem, vh);

        // Add an observer to update visibility when list size changes:
        progItem.pager.items.registerObserver(vh.layoutListener);

        // Add selection listener:
        vh.getGridView().addOnChildViewHolderSelectedListener(vh.scrollListener);
    }

    // The row object is read from the holder before the base unbind runs, so the observer is
    // removed from the same pager adapter it was registered on. Otherwise a recycled holder would
    // keep reacting to an old row.
    @Override
    public final void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        ViewHolder holder = (ViewHolder) vh;
        CatchupProgramItem progItem = (CatchupProgramItem) holder.getRowObject();
        progItem.pager.items.unregisterObserver(holder.layoutListener);
        holder.getGridView().removeOnChildViewHolderSelectedListener(holder.scrollListener);
        super.onUnbindRowViewHolder(vh);
    }

    // The same pool size of 5 view holders is returned for every row presenter.
    @Override
    public final int getRecycledPoolSize(Presenter row) {
        return 5;
    }

    // This is an inner class so that its listeners can reach the presenter's current focusListener
    // through getOuter.
    public final class ViewHolder extends ListRowPresenter.ViewHolder {
        /**
         * onChanged re-runs updateVisibility for the bound row, so a row whose pager loads its
         * first items becomes visible and focusable.
         */
        public final ObjectAdapter.DataObserver layoutListener = new ObjectAdapter.DataObserver() {
            @Override
            public final void onChanged() {
                CatchupPresenter.updateVisibility((CatchupProgramItem) ViewHolder.this.getRowObject(), ViewHolder.this);
            }

        };
        /**
         * leanback passes the selected child position as the third argument, which is named
         * firstCompleteIndex here.
         */
        public final OnChildViewHolderSelectedListener scrollListener = new OnChildViewHolderSelectedListener() {
            @Override
            public final void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int firstCompleteIndex, int lastCompleteIndex) {
                DispatchAdapter focusListener = ViewHolder.this.getOuter().focusListener;
                if (focusListener != null) {
                    CatchupProgramItem item = (CatchupProgramItem) ViewHolder.this.getRowObject();
                    try {
                        focusListener.accept(Integer.valueOf(firstCompleteIndex), item);
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                }
                // The indicator shows only from position 2 on. Positions 0 and 1 hide it.
                int visibility = firstCompleteIndex >= 2 ? View.VISIBLE : View.GONE;
                ViewHolder.this.indicator.setVisibility(visibility);
            }
        };

        public final ViewGroup logoContainer;
        public final SimpleDraweeView logo;
        public final TextView titleText;
        public final View indicator;
        public final View divider;

        public final SimpleInlineContainer inlineContainer;

        public ViewHolder(ViewGroup root, ListRowPresenter.ViewHolder vh, CatchupPresenter outer) {
            super(root, vh.getGridView(), outer);
            // The grid is laid out right to left, so item order runs from the right edge.
            getGridView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            logoContainer = root.findViewById(2131428171);
            logo = root.findViewById(2131427602);
            titleText = root.findViewById(2131427597);
            indicator = root.findViewById(2131427914);
            divider = root.findViewById(2131428707);

            // The inline container is created in code and placed into a placeholder group in the
            // root, then shifted up by a dimension resource.
            inlineContainer = new SimpleInlineContainer(root.getContext());
            ViewGroup inlineParent = root.findViewById(2131428085);
            inlineParent.addView(inlineContainer.getView());
            inlineContainer.setNegativeTopMargin(2131167180);
        }

        final CatchupPresenter getOuter() {
            return CatchupPresenter.this;
        }
    }
}
