/*
 * Source of guide programs: a full channel load, viewport batch loads, cache clearing and listener
 * registration.
 */
package com.symerex.client.connect.core.epg;

import java.util.List;

public interface ProgramDataSource {

    interface DiffLoadListener {}

    io.reactivex.rxjava3.core.Observable<List<Channel>> getPrograms();

    void clearCache();

    void addBatch(ViewportInfo viewport);

    void subscribeListener(DiffLoadListener listener);
}
