/*
 * Presents wallpaper-style image cards. Each bind starts an image load for the primary image and
 * passes the secondary image and activity to the load's callback. It then makes the whole card the
 * click target through a listener built on the fallback binder, and writes badge text for the
 * item. The image binder only carries that fallback binder, which the constructor creates.
 */
package app.ui.cards2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;

import app.binders.CardBinder;
import app.ui.base.CardPresenterBase;
import app.ui.cards.CardViewHolder;
import badge.BadgeBinder;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import ui.presenters.CardClickListener;
import ui.presenters.DefaultBinder;
import ui.presenters.ImageBinder;
import ui.presenters.ImageCallback;

public final class ImageCardPresenter extends CardPresenterBase {
    public final ImageBinder imageBinder;

    public ImageCardPresenter() {
        // The fallback binder is attached here, so it is already present whenever onBindViewHolder
        // reads it to build the click listener.
        ImageBinder binder = new ImageBinder();
        binder.fallbackBinder = new DefaultBinder<>();
        this.imageBinder = binder;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_card_view, viewGroup, false));
    }

    @Override
    public final int getLayoutId() {
        return R.integer.image_card;
    }

    @Override
    public final void onBindViewHolder(Object obj, RecyclerView.ViewHolder viewHolder, Activity activity, CardBinder cardBinder) {
        ContentData contentData = (ContentData) obj;
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
        ImageBinder binder = this.imageBinder;
        // Each bind creates a new request builder that ties this item's data to the holder's
        // primary image; build() issues the request with the settings set below.
        FrescoImage.Builder imageRequest = new FrescoImage.Builder(imageViewHolder.primaryImage);
        imageRequest.setData(contentData);
        imageRequest.setPlaceholderResId(0);
        imageRequest.imageAspect = FrescoImage.ImageAspect.WALLPAPER;
        // The secondary image is handed only to this callback; nothing else in this presenter
        // touches it.
        imageRequest.callback = new ImageCallback(imageViewHolder.secondaryImage, activity);
        imageRequest.build();
        DefaultBinder defaultBinder = binder.fallbackBinder;
        View actionView = imageViewHolder.getActionView();
        // getActionView returns the base holder's itemView (the whole card). When it is null, no
        // click listener is attached.
        if (actionView != null) {
            // The listener captures the fallback binder, card binder, item and holder at bind
            // time, so a recycled card gets a fresh listener for its new item.
            actionView.setOnClickListener(new CardClickListener(defaultBinder, cardBinder, contentData, imageViewHolder, activity));
        }
        BadgeBinder.Companion.setBadgeText(contentData, imageViewHolder.badgeView);
    }

    public final static class ImageViewHolder extends CardViewHolder {
        public final ImageView primaryImage;
        public final ImageView secondaryImage;

        public ImageViewHolder(View view) {
            super(view);
            this.primaryImage = view.findViewById(R.id.image_primary);
            this.secondaryImage = view.findViewById(R.id.image_secondary);
        }

        @Override
        public final View getActionView() {
            return this.itemView;
        }

        @Override
        public final ImageView getImage() {
            return this.primaryImage;
        }
    }
}
