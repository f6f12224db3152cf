/*
 * Looks up on-demand items by a single inventory id and maps them into content data; it reports
 * itself as not cacheable.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.OnDemandApi;
import com.symerex.client.util.StringUtils;
import content.ContentListMapper;
import app.content3.ResponseMapper;
import app.content3.ResponseMapper2;
import io.reactivex.rxjava3.core.Observable;
import app.series.ResultMapper;

import java.util.ArrayList;

public final class VodByIdsDataSource extends ContentDataSource<String> {

    public VodByIdsDataSource(Type type, Class<String> cls) {
        super(type, cls);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Observable<ContentData> load(String request) {
        // The single id is wrapped in a list so it can be joined into the comma-separated form;
        // with request "abc", ids is just "abc".
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(request);
        OnDemandApi onDemandManager = AppManager.dependencyProvider.getOnDemandApi();
        Observable inventory;
        if (StringUtils.isEmpty(arrayList)) {
            // The empty case becomes an error emission, which the final flatMap passes through to
            // the subscriber.
            inventory = Observable.error(new Throwable("Inventory ids list is empty!"));
        } else {
            String ids = StringUtils.join(",", arrayList);
            // toList waits for the whole mapped stream to complete and emits one list, so
            // ContentListMapper and ResponseMapper2 each see all items together, once.
            inventory = onDemandManager.api.getOnDemand(ids)
                    .flatMap((io.reactivex.rxjava3.functions.Function) new ResponseMapper(25))
                    .map(new ResultMapper(10))
                    .toList()
                    .toObservable()
                    .map(new ContentListMapper(15));
        }
        return inventory.flatMap(new ResponseMapper2(this, 16));
    }
}
