package com.symerex.client.connect.core.datasources;

import com.symerex.client.util.TimeUtils;

/**
 * The clock that time-based loaders (visual seek) read: the server-corrected time.
 */
public interface TimeDataSource {

    /** Now, in ms, on the server clock. */
    static long currentTimeMillis() {
        return TimeUtils.nowMillis();
    }
}
