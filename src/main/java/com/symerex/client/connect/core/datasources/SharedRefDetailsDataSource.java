/*
 * Fetches shared reference details for the query's ids in the current region, maps the response
 * into content, reports errors to CoreHandler and subscribes on the IO scheduler; it reports
 * itself as not cacheable.
 */
package com.symerex.client.connect.core.datasources;

import app.alerts.SharedDataMapper;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreHandler;
import com.symerex.client.connect.core.util.ContentRefUtils;
import app.content3.ResponseMapper;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class SharedRefDetailsDataSource extends ContentDataSource<ChannelIdQuery> {

    public SharedRefDetailsDataSource(Type type, Class<ChannelIdQuery> channelIdQueryClass) {
        super(type, channelIdQueryClass);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Observable<ContentData> load(ChannelIdQuery channelIdQuery) {

        // sortByRegion becomes Boolean.TRUE or null, never Boolean.FALSE; doOnError only observes,
        // so the error still reaches the subscriber, and subscribeOn moves subscription onto
        // Schedulers.io().
        return ContentRefUtils.fetchSharedRefDetails(channelIdQuery.ids, AppManager.dependencies.getRegionManager().getRegion(),
                channelIdQuery.sortByRegion ? Boolean.TRUE : null,
                false).flatMap(new SharedDataMapper(20))
                .map(new ResponseMapper(16))
                .doOnError(new CoreHandler(2))
                .subscribeOn(Schedulers.io());
    }
}
