package geo;

import android.location.Address;
import android.location.Location;

/**
 * Where the location check found the device: the fix it used and the postal address the
 * geocoder gave for it (zip code and country; null when the geocoder named none).
 */
public final class LocationInfo {
    public final double latitude;
    public final double longitude;
    public final String zipCode;
    public final String countryCode;

    public LocationInfo(Location location, Address address) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.zipCode = address.getPostalCode();
        this.countryCode = address.getCountryCode();
    }

    @Override
    public String toString() {
        return "LocationInfo{zip=" + zipCode + ", country=" + countryCode + "}";
    }
}
