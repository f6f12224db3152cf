package com.symerex.client.connect.core.parental

import android.app.Activity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.playback.ParentalAction
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rx.Emitter
import rx.Observable

/**
 * The parental PIN check before blocked content plays on the phone: [check] asks the user for the
 * PIN over [activity] through [action] (the PIN challenge, always shown on the main thread) and
 * emits once whether [content] was unlocked (true) or the user backed out (false). Unsubscribing
 * drops the pending answer; without an activity the check fails.
 */
class ParentalCheck(private val action: ParentalAction, private val activity: Activity?, @JvmField val content: ContentData) {

    fun check(): Observable<Boolean> = Observable.create({ emitter: Emitter<Boolean> ->
        val host = activity
        if (host == null) {
            emitter.onError(IllegalStateException("No activity to ask for the parental PIN"))
        } else {
            val pending = action.prompt(host, content.contentRating)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ unlocked ->
                    emitter.onNext(unlocked == true)
                    emitter.onCompleted()
                }, { error -> emitter.onError(error) })
            emitter.setCancellation { pending.dispose() }
        }
    }, Emitter.BackpressureMode.LATEST)

    /** The checked item, as app.dispatch4.ResultMapper kind 10 (its only user) hands it to [verifier]. */
    @JvmField
    val request: ContentData = content

    /** Runs [check] for the profile that asks (ResultMapper kind 10): the PIN asked is that profile's. */
    @JvmField
    val verifier: Verifier = Verifier()

    inner class Verifier {
        fun verify(request: ContentData, profileId: String?): Observable<Boolean> = check()
    }
}
