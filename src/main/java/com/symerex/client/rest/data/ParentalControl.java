package com.symerex.client.rest.data;

/**
 * Body of the account's parental control update (CoreAPI.updateParentalControl): whether parental
 * control is on, and the TV and movie rating controls as the backend's "true"/"false" strings.
 * Gson writes each field under the JSON key of the same name.
 */
public class ParentalControl {
    public String parental_control_tv;
    public String parental_control_movie;
    public boolean enabled;
}
