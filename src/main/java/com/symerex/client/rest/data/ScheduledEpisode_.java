package com.symerex.client.rest.data;

import io.objectbox.Property;

/** The stored properties of {@link ScheduledEpisode} that the recording store's queries name (ObjectBox's generated meta class). */
public final class ScheduledEpisode_ {
    /** The store's own row id (ObjectBox's generated name for the @Id property). */
    public static final Property<ScheduledEpisode> __ID_PROPERTY = new Property<>(ScheduledEpisode.class, "_objectId");
    public static final Property<ScheduledEpisode> program_id = new Property<>(ScheduledEpisode.class, "program_id");
    public static final Property<ScheduledEpisode> series_id = new Property<>(ScheduledEpisode.class, "series_id");
    public static final Property<ScheduledEpisode> shared_ref_id = new Property<>(ScheduledEpisode.class, "shared_ref_id");
    public static final Property<ScheduledEpisode> _last_update_time = new Property<>(ScheduledEpisode.class, "_last_update_time");

    private ScheduledEpisode_() {
    }
}
