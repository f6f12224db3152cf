package app.hpt.click;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.Presenter;

import app.disk.LocalizedStrings;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A TV row presenter of items (ContentData) drawn as {@link ContentViewHolder} cards: binding shows
 * the item's title and subtitle and describes the card ({@link #bindDescriptions}); a click goes to
 * {@link #onItemClick} with the lock check asked for. app.playback5.ChannelItemPresenter (the channel
 * row) is its only subclass.
 */
public abstract class ContentPresenter extends Presenter {

    /** The app's localized strings, for the cards' descriptions. */
    protected final LocalizedStrings strings = AppManager.dependencies.getLocalizedStrings();

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ContentViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        bindContent((ContentViewHolder) viewHolder, (ContentData) item);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ContentViewHolder) viewHolder).getContainerView().setOnClickListener(null);
    }

    /** Shows [content] on the card and makes a click open it (with the lock check). */
    public void bindContent(ContentViewHolder holder, ContentData content) {
        View container = holder.getContainerView();
        container.setVisibility(View.VISIBLE);
        ContentItem item = ContentItem.from(container.getContext(), content);
        holder.getContentView().setText(item.title);
        holder.getSubtitleView().setText(item.subtitle);
        bindDescriptions(holder, item);
        container.setOnClickListener(v -> onItemClick(content, true));
    }

    /** Sets the card's spoken description: the item's title. */
    public void bindDescriptions(ContentViewHolder holder, ContentItem item) {
        holder.getContentView().setContentDescription(item.title);
    }

    /** Whether the row is hidden from the screen. */
    public boolean isHidden() {
        return false;
    }

    /** Opens [content]; [checkLock] asks that a locked item is not opened. */
    public abstract void onItemClick(ContentData content, boolean checkLock);
}
