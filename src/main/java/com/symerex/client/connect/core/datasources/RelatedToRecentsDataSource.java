/*
 * Builds a recommendations row tied to what the user watched recently. load fetches one result
 * from recentsSource, then maps it through SharedDataMapper and a ContentMapper that receives this
 * source and the page key. recentsSource and authSource are public fields wired by the factory
 * after construction and must be set before isReady, load or setPageSize run.
 */
package com.symerex.client.connect.core.datasources;

import app.alerts.SharedDataMapper;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.util.ClientUtils;
import app.content3.RecentsQuery;
import media.ContentMapper;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RelatedToRecentsDataSource extends ContentDataSource<PageKey> {
    public SingleFilterDataSource recentsSource;
    public RelatedContentDataSource authSource;
    public ContentData contentData;

    public RelatedToRecentsDataSource(Type type, Class<PageKey> requestClass) {
        super(type, requestClass);
    }

    @Override
    public boolean isReady() {
        return authSource.isReady();
    }

    @Override
    public Observable<ContentData> load(PageKey pageKey) {
        ContentDataSource source;
        Object request;
        source = recentsSource;
        request = null;
        boolean isEnhancedRecommendations = ClientUtils.isEnhancedRecommendationsSupported();
        // Without enhanced recommendations the request stays null, so recentsSource is fetched
        // with no query.
        List<String> contentTypes = isEnhancedRecommendations ? java.util.Arrays.asList("vod", "program", "recording") : null;
        if (contentTypes != null) {
            String category = null;
            // The page index picks the category: 1 movies, 2 TV, 3 music; any other index, such as
            // 0, leaves category null.
            switch (pageKey.index) {
                case 1:
                    category = "movies";
                    break;
                case 2:
                    category = Constants.TV;
                    break;
                case 3:
                    category = Constants.MUSIC;
            }
            request = category;
            // The HashSet drops duplicates but not the vod, program, recording order, so filters
            // may arrive in any order.
            Set<String> contentTypeSet = new HashSet<>();
            RecentsQuery recentsQuery = new RecentsQuery();
            recentsQuery.category = category;
            contentTypeSet.addAll(contentTypes);
            recentsQuery.recordingFilter = Boolean.TRUE.toString();
            recentsQuery.limit = 15;
            recentsQuery.filters = new ArrayList<>(contentTypeSet);
            request = recentsQuery;
        }

        // take(1) keeps only the first emission from recentsSource and then unsubscribes, so later
        // changes to the recents list do not reload this row.
        return source.fetch(request)
                .take(1)
                .flatMap(new SharedDataMapper(19))
                .flatMap(new ContentMapper(2, this, pageKey));
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        // Keeps the related-content source paging with the same size as this row.
        authSource.pageSize = pageSize;
    }
}
