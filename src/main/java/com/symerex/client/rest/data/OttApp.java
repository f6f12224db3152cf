package com.symerex.client.rest.data;

import java.util.List;

/**
 * One OTT provider app as the app offers it (OttAppProvider keeps them by id): the provider's data
 * from the providers list plus whether the user has it selected. A user-selectable app starts
 * selected; the profile's unselected external provider ids clear the flag.
 */
public class OttApp {
    private final OttProviderData data;
    private boolean selected = true;

    public OttApp(OttProviderData data) {
        this.data = data;
    }

    public String getId() {
        return data.getId();
    }

    public String getName() {
        return data.getName();
    }

    /** The provider's lineup type (the key of its deeplink and launch instructions). */
    public String getType() {
        return data.getType();
    }

    public String getExternalProviderId() {
        return data.getExternalProviderId();
    }

    public boolean isUserSelectable() {
        return data.isUserSelectable();
    }

    public List<ImageData> getImages() {
        return data.getImages();
    }

    /** The lineups the provider's content is listed in (e.g. "bte2"). */
    public List<String> getLineup() {
        return data.getLineup();
    }

    /** Where the provider list places the app (lower first). */
    public int getDisplayOrder() {
        return data.getDisplayOrder();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
