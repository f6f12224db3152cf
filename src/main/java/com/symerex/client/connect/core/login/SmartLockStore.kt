package com.symerex.client.connect.core.login

import android.app.Activity
import android.content.Intent
import rx.Completable

/**
 * Pending store() and retrieve() calls finish only after the hosting activity forwards its results
 * to onActivityResult.
 */
interface SmartLockStore : UserCredentialsCloudStore {
    /**
     * Call this method in activity.onActivityResult(). This will cause completion of completables/observables
     * returned by store() and retrieve() methods.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Disables google smartlock enable auto sign-in
     */
    fun disableAutoSignIn(): Completable
}
