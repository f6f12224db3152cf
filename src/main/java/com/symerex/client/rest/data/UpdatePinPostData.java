package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the account PIN update (CoreAPI.updateAccountPin) that resets the PIN after the user
 * signed in again: only the new PIN, as the backend's new_pin; the caller's access token stands
 * for the current one.
 */
public class UpdatePinPostData {
    @SerializedName("new_pin")
    public String pin;
}
