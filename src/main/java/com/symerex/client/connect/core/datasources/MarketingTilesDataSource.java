/*
 * Fetches the fixed "marketing-tiles" aggregator tile and maps the response first through
 * ResponseMapper2, which is given this source, and then through ResponseMapper. The type is always
 * MARKETING with no class argument, and because the request is Void, load ignores its parameter.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.AppManager;

import io.reactivex.rxjava3.core.Observable;

import app.disk.LocalizedStrings;
import app.content3.ResponseMapper;
import app.content3.ResponseMapper2;

public final class MarketingTilesDataSource extends ContentDataSource<Void> {

    public final LocalizedStrings localizedStrings;

    public MarketingTilesDataSource(LocalizedStrings localizedStrings) {
        super(Type.MARKETING, null);
        this.localizedStrings = localizedStrings;
    }

    @Override
    public final Observable<ContentData> load(Void aVoid) {
        return AppManager.dependencies.getAggregatorApi().getTile("marketing-tiles")
            .flatMap((io.reactivex.rxjava3.functions.Function) new ResponseMapper2(this, 12))
            .map(new ResponseMapper(11));
    }

    @Override
    public final boolean isRefreshable() {
        return false;
    }
}
