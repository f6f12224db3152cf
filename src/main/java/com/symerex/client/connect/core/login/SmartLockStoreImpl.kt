/*
 * Wraps the Play Services credentials client in Rx types. retrieve reads a saved credential and
 * store saves one, while delete and disableAutoSignIn each forward a single call. When the client
 * answers with a resolvable error, an activity is started for the user's choice. Its answer comes
 * back only through onActivityResult, which the hosting activity must forward. The waiting
 * retrieve emitter and store subscriber sit in companion fields shared by all instances, so the
 * activity result can find them; unsubscribing clears them. The Boolean and Single overloads adapt
 * these streams for callers of UserCredentialsCloudStore.
 */
package com.symerex.client.connect.core.login

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.CoroutineScope
import rx.Completable
import rx.CompletableSubscriber
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * Android Smart Lock backed implementation of [com.symerex.client.connect.core.login.SmartLockStore]
 */
internal class SmartLockStoreImpl(
        private val activity: Activity,
        private val client: CredentialsClient,
        private val credentialBuilder: (id: String, password: String) -> Credential)
    : SmartLockStore {

    companion object {
        private const val ENABLE_USERNAME_HINTS = false

        /**
         * Request codes passed to startResolutionForResult. onActivityResult tells the flows apart
         * by these values, so they must stay distinct.
         */
        private const val CREDENTIAL_RESOLUTION_REQUEST_CODE = 1
        private const val SIGN_IN_HINT_REQUEST_CODE = 2
        private const val STORAGE_CONFIRMATION_REQUEST_CODE = 3

        /**
         * Set while a retrieve subscription is waiting, and notifyCredentialResolutionResult emits
         * into it. A new retrieve first fails the old emitter with IllegalStateException, then
         * replaces it.
         */
        private var retrieveCredentialResultEmitter: Emitter<Credential>? = null
        /**
         * The same for store: set while a save may still need the confirmation screen, and read by
         * onActivityResult for STORAGE_CONFIRMATION_REQUEST_CODE.
         */
        private var storeCredentialResultEmitter: CompletableSubscriber? = null

    }

    /**
     * Always false, since ENABLE_USERNAME_HINTS is a false constant.
     */
    override fun isSilentLogin(): Boolean = ENABLE_USERNAME_HINTS

    override fun retrieve(): Observable<UserCredentials> {
        val observable = Observable
                .create<Credential>({ emitter ->
                    val prevEmitter = retrieveCredentialResultEmitter
                    if (prevEmitter != null) {
                        prevEmitter.onError(IllegalStateException("multiple parallel subscription to " +
                                "retrieveCredentials() detected"))
                    }

                    retrieveCredentialResultEmitter = emitter
                    client.request(createCredentialRequest())
                            .addOnCompleteListener({ task ->
                                if (task.isSuccessful && task.result != null && task.result.credential != null) {
                                    // Emits without completing, so the stream ends only on error
                                    // or unsubscribe. That is why the Single overload takes
                                    // first().
                                    emitter.onNext(task.result.credential)
                                } else {
                                    // A failed request can still yield a credential:
                                    // resolveCredentialsException may open the picker, and its
                                    // answer arrives later through onActivityResult.
                                    resolveCredentialsException(task.exception ?: Exception("Credential request failed"), emitter)
                                }
                            })
                }, Emitter.BackpressureMode.BUFFER)
                .map { credential -> UserCredentials(username = credential.id, password = credential.password) }
                .doOnUnsubscribe { retrieveCredentialResultEmitter = null }

        // Subscribing on the main thread makes the client request and any resolution activity
        // start from that thread.
        return observable.subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun delete(username: String, password: String): Completable {
        return Completable.create({ emitter ->
            val credential = credentialBuilder(username, password)
            // Completes on success and on failure alike, so a failed delete never reaches the
            // subscriber as an error.
            client.delete(credential).addOnCompleteListener { emitter.onCompleted() }
        }).doOnError({ throwable -> AppLogger.getInstance().error("SmartLock", "Failed to delete credentials: $throwable") })
    }

    override fun store(username: String, password: String): Completable {
        return Completable.create({ emitter ->
            val prevEmitter = storeCredentialResultEmitter
            if (prevEmitter != null) {
                prevEmitter.onError(IllegalStateException("multiple parallel subscription to store() detected"))
            }

            storeCredentialResultEmitter = emitter
            val credential = credentialBuilder(username, password)
            client.save(credential).addOnCompleteListener({ task ->
                if (task.isSuccessful) {
                    emitter.onCompleted()
                } else {
                    val exception = task.exception
                    // The user must confirm the save. The Completable stays open until
                    // onActivityResult with STORAGE_CONFIRMATION_REQUEST_CODE passes the result to
                    // handleStorageConfirmationResolution.
                    if (exception is ResolvableApiException) {
                        try {
                            (exception as ResolvableApiException).startResolutionForResult(activity, STORAGE_CONFIRMATION_REQUEST_CODE)
                        } catch (e: IntentSender.SendIntentException) {
                            emitter.onError(e)
                        }
                    } else {
                        emitter.onError(exception)
                    }
                }
            })
        })
                .doOnUnsubscribe { storeCredentialResultEmitter = null }
                .doOnError({ throwable -> AppLogger.getInstance().error("SmartLock", "Failed to store credentials: " + throwable) })
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun disableAutoSignIn(): Completable {
        val observable = Completable.create { emitter ->
            client.disableAutoSignIn()
                    .addOnCompleteListener({ task ->
                        if (task.isSuccessful) {
                            emitter.onCompleted()
                        } else {
                            emitter.onError(Exception("Could not disable auto sign in"))
                        }
                    })
        }
        return observable
    }

    /** The credentials of the first Smart Lock answer (see [retrieve]), as the login screen reads them. */
    override fun retrieve(activity: Activity?, coroutineScope: CoroutineScope, autoSelect: Boolean): Single<UserCredentials> =
        Single.create { emitter ->
            val subscription = retrieve().first().subscribe({ emitter.onSuccess(it) }, { emitter.onError(it) })
            // Disposing the Single unsubscribes, which also clears the shared retrieve emitter.
            emitter.setCancellable { subscription.unsubscribe() }
        }

    /**
     * Starts saving the credentials (see [store]); true once the save is under way, false when
     * there is no password to save. A failed save is logged by [store].
     */
    override fun store(username: String?, password: String?, activity: Activity?): Boolean {
        if (username == null || password == null) {
            return false
        }
        // The result is not awaited, and the empty error handler keeps a failed save from being
        // thrown as an unhandled error.
        store(username, password).subscribe({}, {})
        return true
    }

    /**
     * Routes a resolution result back to the flow that started it, chosen by request code. A
     * storage result is dropped when no store is waiting.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if ((activity === this.activity) && requestCode == CREDENTIAL_RESOLUTION_REQUEST_CODE ||
                requestCode == SIGN_IN_HINT_REQUEST_CODE) {
            notifyCredentialResolutionResult(resultCode, data)
        } else if (requestCode == STORAGE_CONFIRMATION_REQUEST_CODE && storeCredentialResultEmitter != null) {
            handleStorageConfirmationResolution(resultCode, storeCredentialResultEmitter!!)
        }
    }

    private fun createCredentialRequest(): CredentialRequest = CredentialRequest.Builder()
            .setPasswordLoginSupported(true)
            .setCredentialPickerConfig(
                    CredentialPickerConfig.Builder()
                            .setPrompt(CredentialPickerConfig.Prompt.SIGN_IN)
                            .setShowAddAccountButton(false)
                            .setShowCancelButton(true)
                            .build()
            )
            .build()

    /**
     * RESULT_OK means the user accepted the save. Any other code, such as RESULT_CANCELED, fails
     * the store.
     */
    private fun handleStorageConfirmationResolution(resultCode: Int, emitter: CompletableSubscriber) {
        if (resultCode == Activity.RESULT_OK)
            emitter.onCompleted()
        else
            emitter.onError(Exception("credential save cancelled by user"))
    }

    /**
     * A credential is read from the result only on RESULT_OK. A missing extra or any other result
     * code becomes an error, and with no retrieve waiting nothing happens.
     */
    private fun notifyCredentialResolutionResult(resultCode: Int, data: Intent?) {
        val credential = if (resultCode == Activity.RESULT_OK) data?.getParcelableExtra<Credential?>(Credential.EXTRA_KEY) else null
        if (credential != null) {
            retrieveCredentialResultEmitter?.onNext(credential)
        } else {
            retrieveCredentialResultEmitter?.onError(Exception("could not get credential"))
        }
    }

    /**
     * Example: a ResolvableApiException with status SIGN_IN_REQUIRED goes straight to the
     * subscriber. With any other status, the resolution activity starts and the emitter stays open
     * for onActivityResult. A non-resolvable exception is replaced by a generic one, so its cause
     * is not passed on.
     */
    private fun resolveCredentialsException(exception: Throwable, returnIf: Emitter<Credential>?) {
        returnIf ?: return
        if (exception is ResolvableApiException) {
            if (exception.statusCode == CommonStatusCodes.SIGN_IN_REQUIRED) {
                returnIf.onError(exception)
                return
            }
            try {
                exception.startResolutionForResult(activity, CREDENTIAL_RESOLUTION_REQUEST_CODE)
            } catch (e: IntentSender.SendIntentException) {
                // Credential resolution intent has failed to launch.
                AppLogger.getInstance().error("SmartLockStore", "exception while trying to retrieve user credential: ${e.message}")
                returnIf.onError(e)
            }
        } else {
            returnIf.onError(Exception("Credential request failed"))
        }
    }
}
