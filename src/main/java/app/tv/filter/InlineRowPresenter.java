package app.tv.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.N_2;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;

public class InlineRowPresenter extends androidx.leanback.widget.z_2 {

	public int selectedPosition;
	public int horizontalSpacing;
	public int leftMargin;
	public int rightMargin;
	public int maxItemsPerRow;
	// dimension resource id
	public int negativeTopMargin;
	public RecyclerView.RecycledViewPool recycledViewPool;

	/**
	 * Negative selectedPosition and horizontalSpacing mean "not set", so the bind step keeps the
	 * grid's own selection and falls back to the dimension resource.
	 */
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
	public final class InlineViewHolder extends androidx.leanback.widget.z_2.d_2 {
		public SimpleInlineContainer container;

		/**
		 * Constructor of class.
		 * @param rootView     - Root view
		 * @param gridView     - Row grid view
		 * @param rowPresenter - Row presenter
		 */
		public InlineViewHolder(View rootView, HorizontalGridView gridView, androidx.leanback.widget.z_2 rowPresenter) {
			super(rootView, gridView, rowPresenter);
		}
	}

	/**
	 * Creates the row holder and adds an inline container behind the row.
	 * @param parent - Parent viewgroup
	 * @return N_2.b_2
	 */
	@Override
	public final N_2.b_2 g(ViewGroup parent) {
		d_2 superHolder = (d_2) super.g(parent);
		InlineViewHolder vh = new InlineViewHolder(superHolder.a, superHolder.p,
				superHolder.o);

		Context context = vh.a.getContext();

		vh.container = new SimpleInlineContainer(context);
		// A negative Z draws the container below the row's other children, so the cards stay on
		// top.
		vh.container.getView().setZ(-1);
		((ViewGroup) vh.a).addView(vh.container.getView());

		vh.container.setNegativeTopMargin(negativeTopMargin);

		// With a pool given, all rows built by this presenter reuse one set of item views.
		if (recycledViewPool != null)
			vh.p.setRecycledViewPool(recycledViewPool);

		return vh;
	}

	@Override
	public final void m(N_2.b_2 viewHolder, Object item) {
		super.m(viewHolder, item);

		// Focusability is set both ways because row holders are rebound to other rows and would
		// otherwise keep an earlier value.
		if (viewHolder.d != null && viewHolder.d.a != null) {
			if (AppManager.dependencyProvider.getUiConfig().isHeaderFocusable())
				viewHolder.d.a.setFocusable(true);
			else
				viewHolder.d.a.setFocusable(false);
		}

		d_2 rowHolder = (d_2) viewHolder;

		if (this.horizontalSpacing >= 0)
			rowHolder.p.setHorizontalSpacing(this.horizontalSpacing);
		else
			rowHolder.p.setHorizontalSpacing(rowHolder.p.getResources().
					getDimensionPixelSize(2131167163));

		// Applied on every bind, so each rebound row starts at the same position.
		if (this.selectedPosition >= 0)
			rowHolder.p.setSelectedPosition(this.selectedPosition);

		// The right margin is applied only together with a positive left margin, and the row's
		// layout params must be LinearLayout ones or the cast throws.
		if (this.leftMargin > 0) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rowHolder.a.getLayoutParams();
			lp.setMargins(this.leftMargin, 0, this.rightMargin, 0);
			rowHolder.a.setLayoutParams(lp);
		}
	}

	@Override
	public final int y(androidx.leanback.widget.I_2 presenter) {
		// The same limit holds whatever presenter is passed.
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
		super(zoomFactor);
	}
}
