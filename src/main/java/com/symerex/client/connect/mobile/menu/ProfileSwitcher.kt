/*
 * Switches the active profile through ProfileManager as an RxJava Single. It is subscribed on the
 * tracker's scheduler and observed on the Android main thread, so the callbacks can touch views.
 * Results return to MenuLayout through switchCallback, whose target is cast to MenuLayout. If
 * switchCallback is null the result is dropped, though a success still updates ProfileManager.
 * Starting a switch disposes of any pending one, so only the latest request reports back.
 */
package com.symerex.client.connect.mobile.menu

import app.aggregator.TaskDispatcher
import io.reactivex.rxjava3.core.SingleObserver as ContentCallback
import io.reactivex.rxjava3.disposables.Disposable
import app.error.ErrorDialog
import app.errors2.RequestTag
import app.tasks.TaskDispatcher as RetryAction
import app.scheduler.AndroidSchedulers
import app.tracking.Tracker
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.RestUtil
import com.symerex.client.rest.data.Profile

class ProfileSwitcher(val profileManager: ProfileManager, val analyticsTracker: Tracker, val loginController: LoginController) {

    var switchCallback: TaskDispatcher? = null
    /**
     * Set in onSubscribe to the current request's handle, and disposed when the next switch
     * starts.
     */
    var disposable: Disposable? = null

    fun switchProfile(profileId: String) {
        val current: Disposable? = this.disposable
        current?.dispose()
        this.disposable = null
        profileManager.switchActiveProfileSingle(profileId).subscribeOn(this.analyticsTracker.scheduler()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : ContentCallback<Profile> {

                override fun onError(e1: Throwable) {
                    val d: TaskDispatcher? = switchCallback
                    if (d != null) {
                        val layout: MenuLayout = d.target as MenuLayout
                        layout.hideProgress()
                        // With no diagnostic code, the dialog shows an empty code. Otherwise a
                        // "NET" RequestTag with that code as its sequence records the error and
                        // builds the key.
                        val num: Int? = RestUtil.diagnosticCode(e1)
                        val s: String?
                        if (num == null) {
                            s = ""
                        } else {
                            val tag = RequestTag("NET")
                            tag.sequence = num
                            tag.recordError(e1)
                            s = tag.buildKey()
                        }

                        val builder: ErrorDialog.Builder = ErrorDialog.Builder("Menu Layout switchProfile error: " + e1)
                        builder.setCode(s)
                        // The retry action carries the same layout and profileId.
                        builder.show(RetryAction(9, layout, profileId))
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(profile: Profile) {
                    // Clears and then sets the last logged-in profile record, and marks a profile
                    // as selected, all before the layout is told.
                    profileManager.clearLastLoggedInProfile()
                    ProfileManager.setLastLoggedInProfile()
                    profileManager.setProfileSelected(true)
                    val d: TaskDispatcher? = switchCallback
                    if (d != null) {
                        MenuLayout.onProfileSwitched(d.target as MenuLayout, profile)
                    }
                }
            })
    }
}
