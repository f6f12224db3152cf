package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.parental.ParentalControls;

/**
 * What a ContentData answers about the restrictions on it that the parental controls decide. ContentData extends it.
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
