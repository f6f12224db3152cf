package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.parental.ParentalControls;

/**
 * The part of ContentData that reads the app's state through the loop's types (the profile's
 * parental controls). ContentData extends it.
 * <p>
 * While ParentalControls is listed out of the normal build, this file is listed out too and
 * ContentData extends the empty core.datasources.standin.ContentDataState there (ContentData imports
 * that package on demand, and a class of its own package wins over an on-demand import); once the
 * loop comes in, this one is taken and the stand-in goes.
 */
public abstract class ContentDataState {

    /** The item is kept from the profile by its parental controls (ParentalControls.isContentBlocked). */
    public boolean isRestricted() {
        return ParentalControls.isContentBlocked((ContentData) this);
    }
}
