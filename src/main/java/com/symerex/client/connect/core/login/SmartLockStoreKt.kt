/*
 * Chooses the SmartLockStore for an activity. The Smart Lock backed implementation is used when
 * Play Services are available and the preference does not disable it; otherwise a shared proxy
 * answers every call with a fixed value. The default client forces the save dialog, and the
 * default builder makes a password credential keyed by the username.
 */
@file:JvmName("SmartLockStoreKt")

package com.symerex.client.connect.core.login

import android.app.Activity
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.hay.tv.platform.R
import com.symerex.client.connect.core.log.AppLogger
import prefs.ToastUtil
import java.lang.reflect.Proxy
import rx.Completable
import rx.Observable

private const val TAG = "SmartLockStore"

private fun createCredentialsClientOptions(): CredentialsOptions = CredentialsOptions.Builder()
    .forceEnableSaveDialog()
    .build()

// Answers every SmartLockStore call with a neutral value when Google Play Services are unavailable
private val noOpProxy: SmartLockStore = Proxy.newProxyInstance(SmartLockStore::class.java.classLoader,
    arrayOf(SmartLockStore::class.java),
    {
        // The answer depends only on the declared return type. Boolean gives false, Observable and
        // the rxjava3 Single fail, and Completable completes at once. Other methods, such as
        // onActivityResult, get null.
        _, method, _ ->
        when (method?.returnType) {
            Boolean::class.java -> false
            Observable::class.java -> Observable.error<Any?>(Exception("No Op. Google Play Services Unavailable"))
            Completable::class.java -> Completable.complete()
            io.reactivex.rxjava3.core.Single::class.java -> io.reactivex.rxjava3.core.Single.error<Any>(Exception("No Op. Google Play Services Unavailable"))
            else -> null
        }
    }) as SmartLockStore

/**
 * JvmOverloads gives Java callers overloads that omit trailing defaults, down to passing only the
 * activity.
 */
@JvmOverloads
fun getSmartLockStore(
    activity: Activity,
    apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance(),
    client: CredentialsClient = Credentials.getClient(activity, createCredentialsClientOptions()),
    credentialBuilder: (id: String, password: String) -> Credential = { username, password -> Credential.Builder(username).setPassword(password).build() })
    : SmartLockStore = when {
    // Comparing with true treats a null preference as not disabled. Any availability code other
    // than SUCCESS, including one the user could resolve, selects the proxy.
    ToastUtil.getPreference(R.string.pref_disable_smartlock) == true ||
            (apiAvailability.isGooglePlayServicesAvailable(activity.applicationContext) != ConnectionResult.SUCCESS) -> {
        AppLogger.getInstance().debug(TAG, "Google play services NOT available")
        noOpProxy
    }
    else -> {
        AppLogger.getInstance().debug(TAG, "Google play services available")
        SmartLockStoreImpl(activity, client, credentialBuilder)
    }
}
