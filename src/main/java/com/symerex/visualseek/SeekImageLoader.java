package com.symerex.visualseek;

import com.facebook.datasource.DataSource;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The page loader of a visual seek model's image positions (MobiVisualSeek.imageLoader; reset
 * cuts off its callback and clears its lists).
 */
public final class SeekImageLoader extends ConnectTester {

    public SeekImageLoader(MobiVisualSeek seek, Callback callback, ConcurrentHashMap<String, DataSource<Void>> dataSources) {
        super(seek, callback, dataSources);
    }
}
