package com.symerex.visualseek;

import com.facebook.datasource.DataSource;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The page loader of a visual seek model's time positions (MobiVisualSeek.timeLoader; reset cuts
 * off its callback and clears its lists).
 */
public final class SeekTimeLoader extends ConnectTester {

    public SeekTimeLoader(MobiVisualSeek seek, Callback callback, ConcurrentHashMap<String, DataSource<Void>> dataSources) {
        super(seek, callback, dataSources);
    }
}
