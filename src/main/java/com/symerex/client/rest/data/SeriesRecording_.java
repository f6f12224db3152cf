package com.symerex.client.rest.data;

import io.objectbox.Property;

/** The stored properties of {@link SeriesRecording} that the recording store's queries name (ObjectBox's generated meta class). */
public final class SeriesRecording_ {
    /** The store's own row id (ObjectBox's generated name for the @Id property). */
    public static final Property<SeriesRecording> __ID_PROPERTY = new Property<>(SeriesRecording.class, "_objectId");
    public static final Property<SeriesRecording> id = new Property<>(SeriesRecording.class, "id");
    public static final Property<SeriesRecording> series_id = new Property<>(SeriesRecording.class, "series_id");
    public static final Property<SeriesRecording> creation_time = new Property<>(SeriesRecording.class, "creation_time");

    private SeriesRecording_() {
    }
}
