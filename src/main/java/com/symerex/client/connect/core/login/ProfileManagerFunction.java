/*
 * Adapts ProfileManager.refreshAfterOutOfHomeAlert to a Kotlin Function1 bound to one manager.
 * invoke casts its argument to Runnable and returns that method's result unchanged.
 */
package com.symerex.client.connect.core.login;

import kotlin.jvm.functions.Function1;

public final class ProfileManagerFunction implements Function1<Object, Object> {
    public final ProfileManager profileManager;

    public ProfileManagerFunction(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    @Override
    public final Object invoke(Object obj) {
        return ProfileManager.refreshAfterOutOfHomeAlert(this.profileManager, (Runnable) obj);
    }
}
