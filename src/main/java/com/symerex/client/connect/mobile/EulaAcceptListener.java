/*
 * Click handler for the EULA dialog's OK button, wired up by ShowEulaAction through a
 * ButtonClickListener. With an active profile it marks the profile accepted and saves it through
 * the profile manager; without one it records acceptance in the app preferences instead. In both
 * cases it then logs a screen view on the activity.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.Profile;
import media.ErrorHandlerFunction;
import app.scheduler.AndroidSchedulers;
import app.dispatch.MultiRoleCallback;

import io.reactivex.rxjava3.internal.functions.Functions;

public final class EulaAcceptListener implements DialogInterface.OnClickListener {
    public final BaseDetailActivity activity;

    public EulaAcceptListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileManager profileManager = AppManager.dependencies.getProfileManager();
        Profile activeProfile = profileManager.getActiveProfile();
        if (activeProfile != null) {
            // The profile flag is stored as the string "true", not as a boolean.
            activeProfile.eula_accepted = "true";
            // The update is observed on the main thread and subscribed with an empty consumer, so
            // this method does not wait for it; doOnError and doFinally attach the handlers built
            // here.
            profileManager.updateProfile(activeProfile).observeOn(AndroidSchedulers.mainThread()).doOnError(new MultiRoleCallback(7)).doFinally(new ErrorHandlerFunction(4)).subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING);
        } else {
            AppPreferences.getInstance().setEulaAccepted();
        }
        this.activity.logScreenView();
    }
}
