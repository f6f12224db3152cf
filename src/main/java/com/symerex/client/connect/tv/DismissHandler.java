/*
 * Listens for a dialog dismissal. When refocus was true at construction, it asks the fragment's
 * BrowseController whether it can show and, if so, calls show(true, false). With refocus false, a
 * dismissal does nothing.
 */
package com.symerex.client.connect.tv;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final TvControllerFragment owner;
    public final boolean refocus;

    public DismissHandler(TvControllerFragment tvControllerFragment, boolean refocus) {
        this.owner = tvControllerFragment;
        this.refocus = refocus;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.refocus) {
            BrowseController browseController = this.owner.uiController;
            if (browseController.canShow(true)) {
                browseController.show(true, false);
            }
        }
    }
}
