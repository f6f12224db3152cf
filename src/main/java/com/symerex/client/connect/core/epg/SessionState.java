package com.symerex.client.connect.core.epg;

/**
 * The guide screen that program diffs are applied to while it is shown ({@link DiffUpdateTask} reads it as the
 * {@link EpgFragment}); a data source holding none has no view to update.
 */
public final class SessionState {
    public final Object value;

    public SessionState(Object value) {
        this.value = value;
    }
}
