/*
 * Holds a compact card's title and image, both assigned by whoever creates the holder; the image
 * serves as both the action view and the image returned to callers.
 */
package app.ui.cards2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.cards.CardViewHolder;

public final class MiniCardViewHolder extends CardViewHolder {
    public TextView titleView;
    public ImageView imageView;

    public MiniCardViewHolder(View view) {
        super(view);
        }

@Override
public final View getActionView() {
        return this.imageView;
        }

@Override
public final TextView getTitleView() {
        return this.titleView;
        }

@Override
public final ImageView getImageView() {
        return this.imageView;
        }
}
