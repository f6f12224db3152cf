package selection;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The PIN field's text-selection action mode: it refuses to start, so the typed PIN offers no
 * cut, copy, paste or select-all menu.
 */
public final class SelectionActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
