package com.symerex.client.connect.core.datasources;

/**
 * The request of a DelegatingDataSource: the key that the delegate's page is loaded for (null
 * loads the delegate without a key).
 */
public final class SourceSelection {
    public final Object key;

    public SourceSelection(Object key) {
        this.key = key;
    }
}
