/*
 * Shows one aggregator section on its own page, driven by the TileSection in moduleData, which the
 * creator sets before display (SectionsBaseFragment does this for "See More" tiles). The layout,
 * the titles and the content source all depend on moduleData.key. The two network keys get a
 * network search built here, and other keys get a source from ContentSourceRegistry. When the
 * registry yields no source, the section's own items are shown as they are. Clicks on network,
 * service and recorded-series tiles are routed here, other items fall to BrowseBaseFragment, and a
 * key handler installed in onCreateView uses NetworkAwareRefresher.
 */
package app.cymevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.aggregator.sources.ContentSourceRegistry;
import app.aggregator.tiles.TileSection;
import app.browse.BrowseBaseFragment;
import app.epg.ServiceHolder;
import app.rows.RowUtils;

import cheat.KeyEventHandler;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.util.StringUtils;

import java.util.List;

import ui.channelnumber.ChannelNumberPresenter;

public class SectionFragment extends BrowseBaseFragment {
    /**
     * Layout type used when moduleData is null, before RowUtils can map a template id.
     */
    public static final int DEFAULT_SECTION_TYPE = 0;
    /**
     * Must be set before loadContent or onItemClicked runs: createContentSource throws when it is
     * null, and onItemClicked reads its key.
     */
    public TileSection moduleData;

    @Override
    public final int getLayoutType() {
        return this.moduleData != null ? RowUtils.getLayoutType(this.moduleData.templateId) : DEFAULT_SECTION_TYPE;
    }

    @Override
    public final ContentInfo.ReferrerCategoryType getReferrerCategory() {
        return ContentInfo.ReferrerCategoryType.FEATURE_PAGE;
    }

    /** The section's name is its title (getSectionTitle). */
    @Override
    public final String getSectionName() {
        return getSectionTitle();
    }

    @Override
    public final String getSectionTitle() {
        if (this.moduleData != null) {
            // Passes the module title, paired with the {SECTION_TITLE} placeholder, to the text
            // resolver; without a module the result is null.
            return AppManager.dependencies.getTextResolver().resolve(R.string._network_title, ImmutableMap.of(this.moduleData.title, "{SECTION_TITLE}"));
        }
        return null;
    }

    @Override
    public final String getTitle() {
        if (this.moduleData != null) {
            // Labels by key: "networks_series" gives "TV/All Networks", "networks_movies" gives
            // "Movies/All Networks", and any other key gives "See All".
            return "networks_series".equals(this.moduleData.key) ? "TV/All Networks" : "networks_movies".equals(this.moduleData.key) ? "Movies/All Networks" : "See All";
        } else {
            if (this.moduleData != null && StringUtils.isNotBlank(this.uiTag) && "home".equals(this.uiTag)) {
                return "Home/Featured Row/" + this.moduleData.title;
            }
            return "See All";
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler and its callback are installed before super.onCreateView builds the view;
        // NetworkAwareRefresher takes its interfaces from this fragment.
        this.keyHandler = new KeyEventHandler(28);
        this.keyHandler.setCallback(new NetworkAwareRefresher());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only ContentData items are handled; any other item is ignored and reaches neither the
        // branches below nor the base class.
        if (item instanceof ContentData) {
            ContentData contentData = (ContentData) item;
            viewHolder.view.setClickable(false);
            // A recorded-series tile with a series id is logged and its details shown directly,
            // ahead of the type checks; without a series id it goes through those checks like any
            // other item.
            if ("recently_recorded_series".equals(this.moduleData.key) && StringUtils.isNotBlank(contentData.seriesId)) {
                logContentSelection(contentData);
                BrowseController controller = this.uiInterface;
                controller.show(controller.createDetails(contentData, null), true);
            } else if (ContentData.Type.NETWORK.equals(contentData.type)) {
                openNetworkDetails(contentData);
            } else if (ContentData.Type.SERVICE.equals(contentData.type)) {
                openServiceDetails(contentData.getServiceId());
            } else {
                super.onItemClicked(viewHolder, item, rowViewHolder, row);
            }
        }
    }

    public final class NetworkAwareRefresher extends ChannelNumberPresenter {
        public NetworkAwareRefresher() {
            // Built with this fragment's controls and UI interfaces, so it acts on the same browse
            // controller.
            super(SectionFragment.this.controlsInterface, SectionFragment.this.uiInterface);
        }

        // The "networks_series" page ignores this callback.
        @Override
        public final void openSeriesNetworks() {
            if (SectionFragment.this.moduleData == null || !"networks_series".equalsIgnoreCase(SectionFragment.this.moduleData.key)) {
                super.openSeriesNetworks();
            }
        }
    }

    @Override
    public final void loadContent() {
        // The source is created once and reused on later loads.
        if (this.contentSource == null) {
            this.contentSource = createContentSource();
        }
        if (this.contentSource != null) {
            super.loadContent();
        } else if (this.moduleData != null) {
            showContent((List) this.moduleData.items);
        }
    }

    @Override
    public final ServiceHolder createContentSource() {
        if (this.moduleData == null) {
            throw new IllegalStateException("No Aggregator Module Data available.");
        } else if ("networks_series".equals(this.moduleData.key) || "networks_movies".equals(this.moduleData.key)) {
            // Both network keys share one NETWORK search, and only the category differs:
            // "tv,sports,news,music" for series and "movies" for movies.
            ContentDataSource source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.NETWORK);
            SearchRequest searchRequest = (SearchRequest) source.getRequest();
            SearchRequest.RefType refType = SearchRequest.RefType.VOD;
            // ref_types is appended twice, so the request carries both the VOD and the PROGRAM
            // values.
            searchRequest.appendParam("ref_types", refType.getValue());
            searchRequest.appendParam("ref_types", SearchRequest.RefType.PROGRAM.getValue());
            if ("networks_series".equals(this.moduleData.key)) {
                searchRequest.put("category", "tv,sports,news,music", false);
            } else if ("networks_movies".equals(this.moduleData.key)) {
                searchRequest.put("category", "movies", false);
            }
            // Limits the search to the regions given by the region provider.
            searchRequest.put("regions", AppManager.dependencies.getRegionProvider().getRegions(), false);
            // Stored in contentSource as well as returned, so loadContent's null check finds it on
            // later calls.
            this.contentSource = new ServiceHolder(5, source, searchRequest);
            return this.contentSource;
        } else {
            // This may return null, which loadContent handles by showing moduleData.items.
            this.contentSource = ContentSourceRegistry.createSource(this.moduleData.key, this.moduleData.query);
            return this.contentSource;
        }
    }
}
