/*
 * Each constant pairs Recording.class with a field name string, so that string must match the
 * Recording field exactly; renaming a field there without changing its string here leaves the
 * property naming a field that no longer exists. Only some of Recording's fields appear, the ones
 * the queries use.
 */
package com.symerex.client.rest.data;

import io.objectbox.Property;

/** The stored properties of {@link Recording} that the recording store's queries name (ObjectBox's generated meta class). */
public final class Recording_ {
    /** The store's own row id (ObjectBox's generated name for the @Id property). */
    public static final Property<Recording> __ID_PROPERTY = new Property<>(Recording.class, "_objectId");
    /**
     * The backend's recording id, which is separate from the store's own row id above.
     */
    public static final Property<Recording> id = new Property<>(Recording.class, "id");
    public static final Property<Recording> program_id = new Property<>(Recording.class, "program_id");
    public static final Property<Recording> channel_id = new Property<>(Recording.class, "channel_id");
    public static final Property<Recording> series_id = new Property<>(Recording.class, "series_id");
    public static final Property<Recording> shared_ref_id = new Property<>(Recording.class, "shared_ref_id");
    public static final Property<Recording> recording_status = new Property<>(Recording.class, "recording_status");
    /**
     * Like the other time properties, this holds seconds since the epoch, so any bound compared
     * against it must be in seconds, not milliseconds.
     */
    public static final Property<Recording> start_time = new Property<>(Recording.class, "start_time");
    public static final Property<Recording> end_time = new Property<>(Recording.class, "end_time");
    public static final Property<Recording> recording_start_time = new Property<>(Recording.class, "recording_start_time");
    public static final Property<Recording> soft_delete_time = new Property<>(Recording.class, "soft_delete_time");
    public static final Property<Recording> do_not_delete = new Property<>(Recording.class, "do_not_delete");
    public static final Property<Recording> delete_on_hold = new Property<>(Recording.class, "delete_on_hold");
    public static final Property<Recording> _category = new Property<>(Recording.class, "_category");
    public static final Property<Recording> _last_update_time = new Property<>(Recording.class, "_last_update_time");

    /**
     * Private, so the class serves only as a holder of its static properties.
     */
    private Recording_() {
    }
}
