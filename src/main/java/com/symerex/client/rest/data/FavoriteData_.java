package com.symerex.client.rest.data;

import io.objectbox.Property;

/** The stored properties of {@link FavoriteData} that the favourites queries name (ObjectBox's generated meta class). */
public final class FavoriteData_ {
    public static final Property<FavoriteData> __ID_PROPERTY = new Property<>(FavoriteData.class, "id");
    public static final Property<FavoriteData> channelId = new Property<>(FavoriteData.class, "channelId");
    public static final Property<FavoriteData> profileId = new Property<>(FavoriteData.class, "profileId");

    private FavoriteData_() {
    }
}
