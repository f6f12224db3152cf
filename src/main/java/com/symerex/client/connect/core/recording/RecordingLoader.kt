/*
 * Acts as a recording source that loads nothing: every read reports an empty or not-loaded state.
 * prepare, getRecordings, getRecording and loadState each first compare the current login status
 * with lastLoginStatus. They log the app state only when that status has changed, so repeated
 * calls under one status log once. reset and clear do nothing.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class RecordingLoader : RecordingSource {
    override fun reset() {
    }

    override fun prepare(): Completable {
        val loginStatus: LoginStatus = AppManager.getDependencyProvider().getLoginController().loginStatus
        if (lastLoginStatus == null || loginStatus != lastLoginStatus) {
            lastLoginStatus = loginStatus
            ClientUtils.logAppState("RecordingLoader not initialized.")
        }
        return Completable.complete()
    }

    override fun getRecordings(): Observable<SeriesRecordingUpdate> {
        val loginStatus: LoginStatus = AppManager.getDependencyProvider().getLoginController().loginStatus
        if (lastLoginStatus == null || loginStatus != lastLoginStatus) {
            lastLoginStatus = loginStatus
            ClientUtils.logAppState("RecordingLoader not initialized.")
        }
        // Emits one update built from two empty lists and then completes.
        return Observable.just<SeriesRecordingUpdate>(
                SeriesRecordingUpdate(emptyList(), emptyList()))
    }

    override fun getRecording(programId: String): Single<Result2<Recording>> {
        val loginStatus: LoginStatus = AppManager.getDependencyProvider().getLoginController().loginStatus
        if (lastLoginStatus == null || loginStatus != lastLoginStatus) {
            lastLoginStatus = loginStatus
            ClientUtils.logAppState("RecordingLoader not initialized.")
        }
        // Every program id gets NotLoaded, whatever the id is.
        return Single.just<Result2<Recording>>(Result2.NotLoaded)
    }

    override fun clear() {
    }

    override val loadState: String
        get() {
            val loginStatus: LoginStatus = AppManager.getDependencyProvider().getLoginController().loginStatus
            if (lastLoginStatus == null || loginStatus != lastLoginStatus) {
                lastLoginStatus = loginStatus
                ClientUtils.logAppState("RecordingLoader not initialized.")
            }
            return "not_started"
        }

    companion object {
        /**
         * Shared by all instances through the companion: the first call under status X logs, a
         * later call under X does not, and a switch to Y logs again.
         */
        @JvmField
        var lastLoginStatus: LoginStatus? = null
    }
}
