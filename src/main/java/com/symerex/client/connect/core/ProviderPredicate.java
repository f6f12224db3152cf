package com.symerex.client.connect.core;

import com.symerex.client.rest.data.MediaData;

/**
 * Accepts the media of every provider but one, so PlatformUtils.removeMatching narrows a list to
 * the media of that provider (a recent series keeps only the media of the provider it was watched
 * on).
 */
public final class ProviderPredicate implements ItemFilter {

    public final String providerId;

    public ProviderPredicate(String providerId) {
        this.providerId = providerId;
    }

    @Override
    public boolean test(Object item) {
        MediaData media = (MediaData) item;
        return providerId == null ? media.providerId != null : !providerId.equals(media.providerId);
    }
}
