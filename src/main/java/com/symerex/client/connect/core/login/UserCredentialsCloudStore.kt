/*
 * Contract for a cloud credential store that saves and retrieves UserCredentials, delivering
 * retrieval as an RxJava Single.
 */
package com.symerex.client.connect.core.login

import io.reactivex.rxjava3.core.Single
import android.app.Activity
import kotlinx.coroutines.CoroutineScope

interface UserCredentialsCloudStore {
    fun isSilentLogin(): Boolean
    fun retrieve(activity: Activity?, coroutineScope: CoroutineScope, autoSelect: Boolean): Single<UserCredentials>
    fun store(username: String?, password: String?, activity: Activity?): Boolean
}
