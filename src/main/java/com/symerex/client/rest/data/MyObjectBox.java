package com.symerex.client.rest.data;

import io.objectbox.BoxStoreBuilder;

/** Entry to the recording store's database (ObjectBox's generated model class for these entities). */
public final class MyObjectBox {
    private MyObjectBox() {
    }

    public static BoxStoreBuilder builder() {
        return new BoxStoreBuilder();
    }
}
