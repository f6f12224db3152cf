package com.symerex.client.rest.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user profile of the account, as the profile backend sends it. Gson fills each field from the
 * JSON key of the same name. The backend sends its flags (is_admin_profile, eula_accepted) as the
 * strings "true" and "false".
 */
public class Profile implements Serializable {
    public String profile_id;
    public String account_id;
    public String user_nick_name;
    public String email;
    public String avatar_url;
    public String address_postal_code;
    public String is_admin_profile;
    public String eula_accepted;
    public List<ExtendedProperty> extended_property = new ArrayList<>();

    public Profile() {
    }

    /** A copy whose extended property list can change without touching the original's. */
    public Profile(Profile other) {
        profile_id = other.profile_id;
        account_id = other.account_id;
        user_nick_name = other.user_nick_name;
        email = other.email;
        avatar_url = other.avatar_url;
        address_postal_code = other.address_postal_code;
        is_admin_profile = other.is_admin_profile;
        eula_accepted = other.eula_accepted;
        extended_property = other.extended_property != null ? new ArrayList<>(other.extended_property) : null;
        account = other.account != null ? new Account(other.account) : null;
        carrier = other.carrier;
    }

    /** One named value that the backend keeps for the profile. */
    public static class ExtendedProperty implements Serializable {
        public String name;
        public String value;
    }

    /** The account's parental-control and PIN flags. */
    public Account account = new Account();

    /** The profile's carrier; "<carrier>_user_id" names its billing id extended property. */
    public String carrier;
}
