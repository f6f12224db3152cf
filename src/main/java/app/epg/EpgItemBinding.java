package app.epg;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Views of one EPG item row. bind in EpgScreenBinding fills every field only after checking each
 * view is non-null.
 */
public final class EpgItemBinding {

	public final ConstraintLayout root;
	public final SimpleDraweeView image;
	public final TextView title;
	public final TextView subtitle;
	public final TextView duration;

	public EpgItemBinding(ConstraintLayout root, SimpleDraweeView image, TextView title, TextView subtitle, TextView duration) {
		this.root = root;
		this.image = image;
		this.title = title;
		this.subtitle = subtitle;
		this.duration = duration;
	}

	/** The channel logo of a multiview tile (the image view). */
	public SimpleDraweeView getLogo() {
		return image;
	}

	/** The channel name of a multiview tile (the title view). */
	public TextView getChannelName() {
		return title;
	}

	/** The program title of a multiview tile (the title view). */
	public TextView getTitleView() {
		return title;
	}

	/** The program metadata line of a multiview tile (the subtitle view). */
	public TextView getSubtitleView() {
		return subtitle;
	}
}
