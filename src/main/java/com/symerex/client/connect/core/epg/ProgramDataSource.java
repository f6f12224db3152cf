package com.symerex.client.connect.core.epg;

import java.util.List;

/**
 * Supplies channels with their programs and takes viewport-driven batch requests.
 */
public interface ProgramDataSource {

    interface DiffLoadListener {}

    A9.u<List<Channel>> getPrograms();

    void clearCache();

    void addBatch(ViewportInfo viewport);

    void subscribeListener(DiffLoadListener listener);
}
