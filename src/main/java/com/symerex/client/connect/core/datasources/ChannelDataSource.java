package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.epg.EpgProgram;
import io.reactivex.rxjava3.core.Observable;

public final class ChannelDataSource extends ContentDataSource<EpgProgram> {
    /**
     * Constructible through the factory, but load always throws.
     */
    public ChannelDataSource(Type type, Class<EpgProgram> programClass) {
        super(type, programClass);
    }

    @Override
    public Observable<ContentData> load(EpgProgram program) {
        // Always throws.
        throw new NullPointerException();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
