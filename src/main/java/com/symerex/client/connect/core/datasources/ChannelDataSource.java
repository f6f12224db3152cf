/*
 * Channel content source keyed by an EpgProgramEntry and built by the factory for the CHANNEL
 * type; isCacheable reports false, so it is never treated as cacheable.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.epg.EpgProgramEntry;
import io.reactivex.rxjava3.core.Observable;

public final class ChannelDataSource extends ContentDataSource<EpgProgramEntry> {
    public ChannelDataSource(Type type, Class<EpgProgramEntry> programClass) {
        super(type, programClass);
    }

    @Override
    public Observable<ContentData> load(EpgProgramEntry program) {
        // Always throws.
        throw new NullPointerException();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
