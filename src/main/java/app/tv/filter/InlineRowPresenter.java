/*
 * Presents Leanback list rows that each carry an inline info container drawn behind the row's item
 * grid. createRowViewHolder builds the holder and attaches the container. onBindRowViewHolder
 * applies header focusability, item spacing, initial selection and side margins from the public
 * fields on every bind. Fields changed after construction affect rows bound afterwards, but the
 * container's top margin and the shared view pool are read only when holders are created.
 */
package app.tv.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;

public class InlineRowPresenter extends ListRowPresenter {

	public int selectedPosition;
	public int horizontalSpacing;
	public int leftMargin;
	public int rightMargin;
	public int maxItemsPerRow;
	// dimension resource id
	public int negativeTopMargin;
	public RecyclerView.RecycledViewPool recycledViewPool;

	public InlineRowPresenter() {
		super();
		selectedPosition = -1;
		horizontalSpacing = -1;
		rightMargin = 0;
		maxItemsPerRow = 6;
		negativeTopMargin = 2131167178;
	}

	/**
	 * View Holder Class
	 */
	public final class InlineViewHolder extends ListRowPresenter.ViewHolder {
		public SimpleInlineContainer container;

		/**
		 * Constructor of class.
		 * @param rootView     - Root view
		 * @param gridView     - Row grid view
		 * @param rowPresenter - Row presenter
		 */
		public InlineViewHolder(View rootView, HorizontalGridView gridView, ListRowPresenter rowPresenter) {
			super(rootView, gridView, rowPresenter);
		}

		/** The container of the inline info shown behind the row (see {@link #container}). */
		public SimpleInlineContainer getInfoContainer() {
			return container;
		}
	}

	/**
	 * Creates the row holder and adds an inline container behind the row.
	 * @param parent - Parent viewgroup
	 * @return RowPresenter.ViewHolder
	 */
	@Override
	public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		// The superclass builds the row view and grid, and the returned InlineViewHolder wraps
		// those same views, so the super holder itself is discarded.
		ViewHolder superHolder = (ViewHolder) super.createRowViewHolder(parent);
		InlineViewHolder vh = new InlineViewHolder(superHolder.view, superHolder.getGridView(),
				superHolder.getListRowPresenter());

		Context context = vh.view.getContext();

		vh.container = new SimpleInlineContainer(context);
		// A z of -1 keeps the container below children at the default z of 0, so the grid's cards
		// draw over it.
		vh.container.getView().setZ(-1);
		((ViewGroup) vh.view).addView(vh.container.getView());

		vh.container.setNegativeTopMargin(negativeTopMargin);

		// Sharing one pool lets several rows reuse card views; without it each grid keeps its own.
		if (recycledViewPool != null)
			vh.getGridView().setRecycledViewPool(recycledViewPool);

		return vh;
	}

	@Override
	public final void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
		super.onBindRowViewHolder(viewHolder, item);

		if (viewHolder.getHeaderViewHolder() != null && viewHolder.getHeaderViewHolder().view != null) {
			if (AppManager.dependencyProvider.getUiConfig().isHeaderFocusable())
				viewHolder.getHeaderViewHolder().view.setFocusable(true);
			else
				viewHolder.getHeaderViewHolder().view.setFocusable(false);
		}

		ViewHolder rowHolder = (ViewHolder) viewHolder;

		// A negative value, the -1 set by most constructors, takes the spacing from the dimension
		// resource instead, while 0 gives no spacing.
		if (this.horizontalSpacing >= 0)
			rowHolder.getGridView().setHorizontalSpacing(this.horizontalSpacing);
		else
			rowHolder.getGridView().setHorizontalSpacing(rowHolder.getGridView().getResources().
					getDimensionPixelSize(2131167163));

		if (this.selectedPosition >= 0)
			rowHolder.getGridView().setSelectedPosition(this.selectedPosition);

		// Margins are applied only when leftMargin is positive, and then the row view's layout
		// params must be LinearLayout.LayoutParams.
		if (this.leftMargin > 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rowHolder.view.getLayoutParams();
			lp.setMargins(this.leftMargin, 0, this.rightMargin, 0);
			rowHolder.view.setLayoutParams(lp);
		}
	}

	@Override
	public final int getRecycledPoolSize(Presenter presenter) {
		// Each item presenter's pool holds maxItemsPerRow views, 6 unless changed.
		return maxItemsPerRow;
	}

	public InlineRowPresenter(RecyclerView.RecycledViewPool recycledViewPool) {
		super();
		selectedPosition = -1;
		horizontalSpacing = -1;
		rightMargin = 0;
		maxItemsPerRow = 6;
		negativeTopMargin = 2131167178;
		this.recycledViewPool = recycledViewPool;
	}

	public InlineRowPresenter(int zoomFactor) {
		super(zoomFactor);
		selectedPosition = -1;
		horizontalSpacing = -1;
		rightMargin = 0;
		maxItemsPerRow = 6;
		negativeTopMargin = 2131167178;
	}

	// Leaves every field at its default value
	public InlineRowPresenter(int zoomFactor, int marker) {
		// With Java defaults horizontalSpacing is 0, so rows get no spacing rather than the
		// dimension resource, selectedPosition 0 selects the first item, and the pool size is 0.
		super(zoomFactor);
	}
}
