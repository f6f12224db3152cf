package com.symerex.client.personalization.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/** The stored properties of {@link SearchRecentsData} (ObjectBox's generated meta class). */
public final class SearchRecentsData_ implements EntityInfo<SearchRecentsData> {
    /** The meta class's one instance, which the store builder names the entity by (PersonalizationModelProxy). */
    public static final SearchRecentsData_ __INSTANCE = new SearchRecentsData_();

    @Override
    public String getEntityName() {
        return "SearchRecentsData";
    }

    @Override
    public Class<SearchRecentsData> getEntityClass() {
        return SearchRecentsData.class;
    }

    /** The store's own row id (ObjectBox's generated name for the @Id property). */
    public static final Property<SearchRecentsData> __ID_PROPERTY = new Property<>(SearchRecentsData.class, "id");
    public static final Property<SearchRecentsData> keyword = new Property<>(SearchRecentsData.class, "keyword");
    public static final Property<SearchRecentsData> modified_time = new Property<>(SearchRecentsData.class, "modified_time");
    public static final Property<SearchRecentsData> profile_id = new Property<>(SearchRecentsData.class, "profile_id");

    private SearchRecentsData_() {
    }
}
