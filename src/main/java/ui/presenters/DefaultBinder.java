package ui.presenters;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.binders.CardBinder;
import app.ui.cards.CardViewHolder;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;

/**
 * Binds the common parts of an app.ui.cards2 card (ChannelCardPresenter, DetailCardPresenter,
 * ProgramCardPresenter, and ImageCardPresenter's fallback): the item's title into the holder's
 * title view, its image into the holder's image view, and its content id as the card's tag.
 * Views the holder lacks (null) are skipped.
 */
public class DefaultBinder<T extends CardViewHolder> {

    public void bind(ContentData data, T holder, Activity activity, CardBinder cardBinder) {
        TextView title = holder.getTitle();
        if (title != null) {
            title.setText(data.getTitle());
        }
        ImageView image = holder.getImage();
        if (image != null) {
            FrescoImage.Builder builder = new FrescoImage.Builder(image);
            builder.content(data);
            builder.load();
        }
        holder.itemView.setTag(data.contentId);
    }
}
