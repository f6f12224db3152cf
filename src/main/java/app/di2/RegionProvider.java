package app.di2;

import com.symerex.client.connect.core.login.ProfileManager;

/**
 * The user's regions as the search requests send them ("regions"): the profile manager's
 * dynamic sorted user region, as core.datasources.SearchDataSource sends it. Its only user is
 * app.cymevan.SectionFragment (a section's search request).
 */
public final class RegionProvider {
    private final ProfileManager profileManager;

    public RegionProvider(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    public String getRegions() {
        return profileManager.getDynamicSortedUserRegion();
    }
}
