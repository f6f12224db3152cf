/*
 * Passes both constructor arguments unchanged to ListRow and adds no state or behavior of its own.
 */
package app.tv.filter;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import app.epg.ProfileDataStore;

public final class RowPresenterWrapper extends ListRow {

	public RowPresenterWrapper(ProfileDataStore adapter, ObjectAdapter presenter) {
		super(adapter, presenter);
	}

}
