package app.browse;

import androidx.leanback.widget.OnItemViewClickedListener;

/**
 * The grid of all items of a browse screen (movies, shows, networks): a titled rows fragment that
 * its BrowseBaseFragment fills with rows of cards and tells about clicks.
 */
public class BrowseAllFragment extends TitledBrowseFragment {

    /** The screen that handles a click on a card. */
    public final void setItemListener(OnItemViewClickedListener listener) {
        setOnItemViewClickedListener(listener);
    }
}
