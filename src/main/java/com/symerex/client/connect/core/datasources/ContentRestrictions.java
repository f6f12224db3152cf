package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.parental.ParentalControls;

/**
 * What a ContentData answers about the restrictions on it that the loop's parental controls decide. ContentData
 * extends it. While ParentalControls is listed out of the normal build, this file is listed out too and ContentData
 * extends the empty datasources.standin.ContentRestrictions there (a class of ContentData's own package wins over
 * the star-imported one); once the loop comes in, this one is taken and the stand-in goes.
 */
public abstract class ContentRestrictions {

    /**
     * Whether the active profile's parental controls block this content (its rating or genre): such content plays
     * only after the PIN, is not seekable, has no related content and is left out of the catch-up and episode lists.
     */
    public boolean isRestricted() {
        return ParentalControls.isContentBlocked((ContentData) this);
    }
}
