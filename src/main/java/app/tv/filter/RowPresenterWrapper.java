package app.tv.filter;

import androidx.leanback.widget.A_2;
import androidx.leanback.widget.y_2;

import app.epg.ProfileDataStore;

/**
 * Adds no behaviour; both arguments go to the superclass unchanged.
 */
public final class RowPresenterWrapper extends y_2 {

	public RowPresenterWrapper(ProfileDataStore adapter, A_2 presenter) {
		super(adapter, presenter);
	}

}
