package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.epg.EpgProgram;
import app.dispatch2.Observable2;

public final class ChannelDataSource extends ContentDataSource<EpgProgram> {
    /**
     * Constructible through the factory, but load always throws.
     */
    public ChannelDataSource(Type type, Class<EpgProgram> programClass) {
        super(type, programClass);
    }

    @Override
    public Observable2<ContentData> load(EpgProgram program) {
        // Always throws.
        throw new NullPointerException();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }
}
