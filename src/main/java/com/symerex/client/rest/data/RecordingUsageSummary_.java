package com.symerex.client.rest.data;

import io.objectbox.Property;

/** The stored properties of {@link RecordingUsageSummary} (ObjectBox's generated meta class). */
public final class RecordingUsageSummary_ {
    /** The store's own row id (ObjectBox's generated name for the @Id property). */
    public static final Property<RecordingUsageSummary> __ID_PROPERTY = new Property<>(RecordingUsageSummary.class, "_objectId");

    private RecordingUsageSummary_() {
    }
}
