package app.tv.filter;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A row of action buttons in an aggregator section ("button_horizontal" template, built by
 * SectionsBaseFragment.addButtonRow); CymeVanPresenterSelector presents it with its inline row
 * presenter rather than the default row presenter.
 */
public class AdData extends ListRow {
    public AdData(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }
}
