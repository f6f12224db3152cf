/*
 * Defers a ProfileManager request until get() is called. Kind 0 casts the argument to
 * AddProfilePostData and returns addNewProfileRequest's result; any other kind casts it to String
 * for removeProfileCompletable. Nothing is called at construction, and each get() calls the static
 * method again.
 */
package com.symerex.client.connect.core.login;

import supplier.Supplier2;

import com.symerex.client.rest.data.AddProfilePostData;

public final class ProfileManagerSupplier implements Supplier2 {
    public final int kind;
    public final Object argument;
    public final ProfileManager profileManager;

    public ProfileManagerSupplier(ProfileManager profileManager, Object argument, int kind) {
        this.kind = kind;
        this.profileManager = profileManager;
        this.argument = argument;
    }

    @Override
    public final Object get() {
        int i = this.kind;
        Object obj = this.argument;
        ProfileManager manager = this.profileManager;
        switch (i) {
            case 0:
                return ProfileManager.addNewProfileRequest(manager, (AddProfilePostData) obj);
            default:
                return ProfileManager.removeProfileCompletable(manager, (String) obj);
        }
    }
}
