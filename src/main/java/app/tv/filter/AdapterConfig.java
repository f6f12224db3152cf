package app.tv.filter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import app.filter.FocusVisibilityListener;
import app.tv.focus.CardBindingCallback;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.metadata.TemplateFormatter;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

/**
 * The TV's content card presenter: each ContentData item of a row becomes a {@link DraweeCardView}
 * sized by the row's layout type, with the item's image, its title (with the language suffix) and
 * a content line (the year of a movie, else season/episode and episode title). While the config
 * has a record key handler, the remote's record key on a focused card starts a series recording of
 * its item, and a successful recording refreshes the card.
 */
public class AdapterConfig extends Presenter {

    public final AdapterConfigBuilder config;

    public AdapterConfig(AdapterConfigBuilder config) {
        this.config = config;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        if (config.styleRes != 0) {
            context = new ContextThemeWrapper(context, config.styleRes);
        }
        boolean focusEffect = config.showAll || !config.compact;
        DraweeCardView card = new DraweeCardView(context, config.layoutType, focusEffect);
        int[] size = cardSizeDp(config.layoutType);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.round(size[0] * metrics.density);
        int height = Math.round(size[1] * metrics.density);
        card.setCardSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        card.setImageSize(width, height);
        card.setOnFocusChangeListener(new FocusVisibilityListener(card, 2));
        return new Presenter.ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        bindCard((ContentData) item, (DraweeCardView) viewHolder.view);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        DraweeCardView card = (DraweeCardView) viewHolder.view;
        card.setTag(null);
        card.setKeyEventInterceptor(null);
    }

    /** Binds the item to the card: its texts, its image and the record key. */
    public void bindCard(ContentData content, DraweeCardView card) {
        card.setTag(content);
        refreshCard(content, card);
        String imageType = config.layoutType == 2 ? "poster" : "thumbnail";
        new FrescoImage.Builder(card.frescoImage).setFromContent(content, imageType, true).load();
        if (card.loadingView != null && !card.keepLoadingView) {
            card.loadingView.setVisibility(android.view.View.GONE);
        }
        if (config.tvRecordButtonPresenter != null) {
            config.tvRecordButtonPresenter.attachKeyHandler(card, content,
                    new CardBindingCallback(this, content, card, 1));
        }
    }

    /** Writes the item's title and content line (again, e.g. after a recording changed it). */
    public void refreshCard(ContentData content, DraweeCardView card) {
        String title = content.getTitle() + ClientUtils.getLangCodeSuffix(content);
        card.setTitleText(title);
        String line = null;
        if (!config.compact || config.showAll || config.filterEnabled) {
            line = content.isMovie()
                    ? TemplateFormatter.format(content, "{year}")
                    : TemplateFormatter.format(content, "{season_and_episode} - {title}");
        }
        card.setContentText(line);
        card.setContentDescription(line == null ? title : title + ", " + line);
    }

    /** The card's width and image height in dp for a row layout type. */
    static int[] cardSizeDp(int layoutType) {
        switch (layoutType) {
            case 2:
                return new int[] { 160, 240 };
            case 3:
                return new int[] { 200, 112 };
            case 5:
                return new int[] { 160, 160 };
            case 8:
                return new int[] { 568, 320 };
            default:
                return new int[] { 284, 160 };
        }
    }

    /** Told when a card's selection (focus) changes; DetailsSeriesEpisodeFragment, its only user, sets itself. */
    public androidx.leanback.widget.BaseOnItemViewSelectedListener<Object> focusListener;
}
