package com.symerex.client.connect.core.login

import android.app.Activity
import android.content.Intent
import rx.Completable
import rx.Observable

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

    /**
     * Smart Lock's own form of reading the saved credentials: a picker or a resolution may be
     * shown, and the answer arrives through onActivityResult.
     */
    fun retrieve(): Observable<UserCredentials>

    /** Removes the saved credentials of the account; completes whatever the outcome. */
    fun delete(username: String, password: String): Completable

    /** Saves the credentials; completes once saved (after the user's confirmation when asked). */
    fun store(username: String, password: String): Completable
}
