/*
 * Sets a card's overlay visibility once a focus animation ends: the overlay is hidden while the
 * card still has focus and shown after it loses focus, and start and repeat events do nothing.
 */
package app.tv.filter;

import android.view.View;
import android.view.animation.Animation;

import com.symerex.client.connect.tv.presenters.DraweeCardView;

public final class CardFocusAnimationListener implements Animation.AnimationListener {
	public final DraweeCardView card;

	public CardFocusAnimationListener(DraweeCardView card) {
		super();
		this.card = card;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		card.overlay.setVisibility(card.hasFocus() ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
