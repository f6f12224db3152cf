/*
 * Holds the views of one screen layout and builds them from an inflated root in bind. bind looks
 * up each child by resource id with ViewBindings.findChildViewById, descending into the item view
 * and the footer view for their own children, and throws NullPointerException naming the first id
 * it cannot find. The item's children are wrapped in an EpgItemBinding and the footer's text and
 * layout in a ServiceHolder, and both are stored next to the root's own views. The getters expose
 * fields under other names.
 */
package app.epg;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.ui.LocalizedTextView;

public final class EpgScreenBinding {

	public final ConstraintLayout root;
	public final FrameLayout container;
	public final EpgItemBinding itemBinding;
	public final ProgressBar progress;
	public final View divider;
	public final ServiceHolder footerBinding;
	public final TextView message;

	public EpgScreenBinding(ConstraintLayout root, FrameLayout container, EpgItemBinding itemBinding, ProgressBar progress, View divider, ServiceHolder footerBinding, TextView message) {
		this.root = root;
		this.container = container;
		this.itemBinding = itemBinding;
		this.progress = progress;
		this.divider = divider;
		this.footerBinding = footerBinding;
		this.message = message;
	}

	/** The channel's logo and name over the tile (the item views). */
	public EpgItemBinding getChannelInfo() {
		return itemBinding;
	}

	/**
	 * The root must itself be a ConstraintLayout, since it is cast and stored as root; another
	 * type fails with ClassCastException once the progress bar and divider are found.
	 */
	public static EpgScreenBinding bind(View view) {
		FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, 2131427963);
		if (frameLayout == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131427963)));
		}
		// The item's four children are searched inside itemView rather than the root, so their ids
		// only need to be found in that subtree; itemView itself must be a ConstraintLayout for
		// the EpgItemBinding cast.
		View itemView = ViewBindings.findChildViewById(view, 2131427968);
		if (itemView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131427968)));
		}
		SimpleDraweeView simpleDraweeView = (SimpleDraweeView) ViewBindings.findChildViewById(itemView, 2131428104);
		if (simpleDraweeView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(2131428104)));
		}
		TextView titleView = (TextView) ViewBindings.findChildViewById(itemView, 2131428883);
		if (titleView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(2131428883)));
		}
		TextView subtitleView = (TextView) ViewBindings.findChildViewById(itemView, 2131428928);
		if (subtitleView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(2131428928)));
		}
		TextView durationView = (TextView) ViewBindings.findChildViewById(itemView, 2131428929);
		if (durationView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(2131428929)));
		}
		EpgItemBinding epgItemBinding = new EpgItemBinding((ConstraintLayout) itemView, simpleDraweeView, titleView, subtitleView, durationView);
		// The guideline, like the footer's LocalizedTextView below, is only checked for presence
		// and is not kept in the binding.
		if (((Guideline) ViewBindings.findChildViewById(view, 2131428023)) != null) {
			ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, 2131428344);
			if (progressBar == null) {
				throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131428344)));
			}
			View dividerView = ViewBindings.findChildViewById(view, 2131428348);
			if (dividerView == null) {
				throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131428348)));
			}
			ConstraintLayout constraintLayout = (ConstraintLayout) view;
			// From here checks are nested positive conditions, so each throw after a block belongs
			// to the condition enclosing it: a missing footer throws after its block, and a
			// missing guideline throws last.
			View footerView = ViewBindings.findChildViewById(view, 2131428350);
			if (footerView != null) {
				TextView footerText = (TextView) ViewBindings.findChildViewById(footerView, 2131428346);
				if (footerText == null) {
					throw new NullPointerException("Missing required view with ID: ".concat(footerView.getResources().getResourceName(2131428346)));
				}
				if (((LocalizedTextView) ViewBindings.findChildViewById(footerView, 2131428347)) != null) {
					// The footer view must be a LinearLayout for this cast; the holder is built
					// before the message view is checked.
					ServiceHolder serviceHolder = new ServiceHolder(0, footerText, (LinearLayout) footerView);
					TextView messageView = (TextView) ViewBindings.findChildViewById(view, 2131428926);
					if (messageView != null) {
						return new EpgScreenBinding(constraintLayout, frameLayout, epgItemBinding, progressBar, dividerView, serviceHolder, messageView);
					}
					throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131428926)));
				}
				throw new NullPointerException("Missing required view with ID: ".concat(footerView.getResources().getResourceName(2131428347)));
			}
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131428350)));
		}
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(2131428023)));
	}

	/** The frame the tile's player plays in (the container). */
	public FrameLayout getFlPlayerView() {
		return container;
	}
}
