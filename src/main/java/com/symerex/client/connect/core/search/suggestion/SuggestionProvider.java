/*
 * Bundles a search request and its callback with the offer status that AppManager provides when
 * the object is built.
 */
package com.symerex.client.connect.core.search.suggestion;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.ondemand.OfferStatus;

import callbacks.SearchCallback;

public final class SuggestionProvider {

    public final SearchRequest request;
    public final OfferStatus offerStatus;
    public final SearchCallback callback;


    /**
     * Suggestion DropDown Types
     */
    public enum Type {
        RECENT, SUGGESTION
    }


    public SuggestionProvider(final SearchRequest request,
                              final SearchCallback callback) {
        this.request = request;
        // Read once in the constructor, so the field keeps whatever object the provider returned
        // at that moment.
        this.offerStatus = AppManager.offerStatusProvider.getOfferStatus();
        this.callback = callback;
    }
}
