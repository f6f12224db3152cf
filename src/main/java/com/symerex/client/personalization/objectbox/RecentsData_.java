package com.symerex.client.personalization.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/** The stored properties of {@link RecentsData} that the recents queries name (ObjectBox's generated meta class). */
public final class RecentsData_ implements EntityInfo<RecentsData> {
    /** The meta class's one instance, which the store builder names the entity by (PersonalizationModelProxy). */
    public static final RecentsData_ __INSTANCE = new RecentsData_();

    @Override
    public String getEntityName() {
        return "RecentsData";
    }

    @Override
    public Class<RecentsData> getEntityClass() {
        return RecentsData.class;
    }

    /** The store's own row id (ObjectBox's generated name for the @Id property). */
    public static final Property<RecentsData> __ID_PROPERTY = new Property<>(RecentsData.class, "id");
    public static final Property<RecentsData> ref_id = new Property<>(RecentsData.class, "ref_id");
    public static final Property<RecentsData> ref_type = new Property<>(RecentsData.class, "ref_type");
    public static final Property<RecentsData> creation_time = new Property<>(RecentsData.class, "creation_time");
    public static final Property<RecentsData> profile_id = new Property<>(RecentsData.class, "profile_id");
    public static final Property<RecentsData> series_id = new Property<>(RecentsData.class, "series_id");
    public static final Property<RecentsData> completed = new Property<>(RecentsData.class, "completed");

    private RecentsData_() {
    }
}
