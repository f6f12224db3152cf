package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * The item filters of the recents and episode lists ([kind] picks one): 0 keeps what can be played
 * (ContentData.isUnavailable false) and 1 drops guide stand-ins whose program is not announced yet
 * (isPlaceholder), both on the recents list (SingleFilterDataSource); 2 keeps episodes (contentType
 * EPISODE) of an episode search (EpisodeDataSource).
 */
public final class ContentKindFilter implements Predicate<ContentData> {

    public final int kind;

    public ContentKindFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(ContentData item) {
        switch (kind) {
            case 0:
                return !item.isUnavailable();
            case 1:
                return !item.isPlaceholder();
            default:
                return item.contentType == ContentData.ContentType.EPISODE;
        }
    }
}
