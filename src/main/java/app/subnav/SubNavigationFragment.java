package app.subnav;

import app.browse.BrowseBaseFragment;
import app.epg.ServiceHolder;
import app.rows.RowUtils;
import app.tile.action.ActionTileMapper;
import app.tiles.ActionButtonTile;

import com.symerex.client.connect.core.log.event.payload.ContentInfo;

/**
 * The page an action tile opens: a grid of what the tile's query finds, laid out as its template
 * says (poster or landscape). A query that names no known endpoint gives no source, so the page
 * shows its empty state.
 */
public class SubNavigationFragment extends BrowseBaseFragment {
    public final ActionButtonTile actionButtonTile;
    public final ActionTileMapper mapper;

    public SubNavigationFragment(ActionButtonTile actionButtonTile) {
        this.actionButtonTile = actionButtonTile;
        this.mapper = new ActionTileMapper(actionButtonTile);
    }

    @Override
    public ServiceHolder createContentSource() {
        return mapper.buildDataSource();
    }

    @Override
    public int getLayoutType() {
        return RowUtils.getLayoutType(mapper.gridType());
    }

    @Override
    public String getSectionName() {
        return actionButtonTile.title;
    }

    @Override
    public String getTitle() {
        return actionButtonTile.title;
    }

    @Override
    public ContentInfo.ReferrerCategoryType getReferrerCategory() {
        return ContentInfo.ReferrerCategoryType.SUB_NAV_CHILD_PAGE;
    }
}
