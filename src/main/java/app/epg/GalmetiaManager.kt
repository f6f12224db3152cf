/*
 * Stores, reads and clears a per-account data-sharing agreement, settles a task-completion source
 * from another task's outcome, and builds EPG or VID storage objects from providers. The three
 * untyped slots and the mode number fix which role an instance plays, and each member casts the
 * slots to the types its role expects. Agreement reads and writes go through the file handler in
 * the third slot under a key built from the profile's account id. The localized data-sharing text
 * both decides whether an agreement is offered and is saved with each answer.
 */
package app.epg

import app.di3.MultiTypeHandler
import app.disk.LocalizedStrings
import com.google.android.gms.internal.tasks.zza
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.legal.GalmetiaDataUserSetting
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.context.UpdateCustomDataEvent
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.tv.ResumeCallback
import app.screens.ContentSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import com.symerex.client.connect.core.location.LocationManager2
import app.dispatch3.TaskDispatcher
import com.symerex.client.connect.core.util.VidManager
import vidstorage.VidStorage

/**
 * Provider, task listener and galmetia agreement storage whose behaviour is selected by [mode].
 */
class GalmetiaManager(
    first: Any?,
    second: Any?,
    third: Any?,
    mode: Int
) : Provider<Any>, OnCompleteListener<Any?> {

    val first: Any? = first
    val second: Any? = second
    val third: Any? = third
    val mode: Int = mode

    /**
     * Drops the leading argument and keeps the other four as they are.
     */
    constructor(
        unused: Any?,
        first: Any?,
        second: Any?,
        third: Any?,
        mode: Int
    ) : this(first, second, third, mode)

    constructor(
        classifierDescriptor: kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor,
        arguments: List<*>,
        outer: GalmetiaManager?
    ) : this(classifierDescriptor, arguments, outer, 5)

    /**
     * The third slot is a fresh PublishSubject; debounce passes on only the last item of any burst
     * that comes within 200 ms, and delivers it on the Android main thread.
     */
    constructor(
        uiActionHandler: ResumeCallback,
        uiFragmentInterface: ContentSource
    ) : this(uiActionHandler, uiFragmentInterface, PublishSubject.create<Any>(), 3) {
        (third as Observable<*>).debounce(200L, TimeUnit.MILLISECONDS, io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .doOnNext(TaskDispatcher(this, 13)).subscribe()
    }

    /**
     * Mode 7: profile manager, localized strings and file handler come from the app dependencies.
     */
    constructor(unused: Int) : this(
        AppManager.dependencies.getProfileManager(),
        AppManager.dependencies.getLocalizedStrings(),
        MultiTypeHandler(0),
        7
    ) {
        (third as MultiTypeHandler).deleteFile("galmetia_agreement_$accountId.json")
    }

    val accountId: String?
        get() = (first as ProfileManager).accountId

    /**
     * An empty read means nothing is saved, so null is returned. With account "42" the key is
     * "galmetia_agreement_v1_42.json"; a null id is put into the key as "null".
     */
    fun loadAgreement(accountId: String?): GalmetiaDataUserSetting? {
        val key = "galmetia_agreement_v1_$accountId.json"
        val saved = (third as MultiTypeHandler).readFile(key)
        if (saved.length == 0) {
            return null
        }
        return Gson().fromJson(saved, GalmetiaDataUserSetting::class.java)
    }

    /**
     * Only a saved answer whose accepted flag is true counts; a missing file and a saved refusal
     * both give false.
     */
    val isAccepted: Boolean
        get() {
            val agreement = loadAgreement(accountId)
            return agreement != null && agreement.accepted
        }

    /**
     * True only when the feature flag is on and the localized text is non-empty. An empty lookup
     * hides the agreement even with the flag on.
     */
    val isDataSharingAvailable: Boolean
        get() {
            if (FeatureFlags.enableDataGalmetiaAgreement) {
                val dataSharingText: String = (second as LocalizedStrings).lookupString("galmetia_data_sharing_text")
                if (dataSharingText.isNotEmpty()) {
                    return true
                }
            }
            return false
        }
    /**
     * Any saved answer, including a refusal, satisfies this, so only an account that has never
     * answered is asked again.
     */
    val needsAgreement: Boolean
        get() = isDataSharingAvailable && loadAgreement(accountId) == null

    /**
     * The text shown now is saved with the answer, so the file records which wording was accepted
     * or refused.
     */
    fun saveAgreement(accountId: String?, accepted: Boolean) {
        val value: String = (second as LocalizedStrings).lookupString("galmetia_data_sharing_text")
        val gsonConfig = GalmetiaDataUserSetting(accepted, value)
        val userSetting = "galmetia_agreement_v1_$accountId.json"
        val json = Gson().toJson(gsonConfig)
        (third as MultiTypeHandler).writeFile(userSetting, json)
        AppLogger.getInstance()
        // The answer also goes into the logger's custom data as "yes" or "no", and an update event
        // is logged after it is set.
        AppLogger.getInstance().customData.AllowViewDataShare = if (accepted) "yes" else "no"
        AppLogger.getInstance().logEvent(UpdateCustomDataEvent())
    }

    /**
     * Pending callbacks and messages on the first slot are removed before the outcome is passed
     * on.
     */
    override fun onComplete(task: Task<Any?>) {
        (first as zza).removeCallbacksAndMessages(null)
        val successful = task.isSuccessful
        val completionSource = second as TaskCompletionSource<Any?>
        if (successful) {
            // trySetResult and trySetException return false and do not throw when the source is
            // already complete, so a late outcome is ignored.
            completionSource.trySetResult(task.result)
            return
        }
        // Cancellation cancels the token source in the third slot and leaves the completion source
        // unset here.
        if (task.isCanceled) {
            (third as CancellationTokenSource).cancel()
            return
        }
        // A task that failed without being cancelled carries its exception, which the completion
        // source receives.
        val exception = task.exception
        completionSource.trySetException(exception!!)
    }

    override fun get(): Any {
        // Each call asks the providers again and builds a new object. Mode 1 uses all three
        // providers; every other mode builds VidStorage and ignores the first slot.
        return when (mode) {
            1 -> EpgDmaManager(
                (first as Provider<*>).get() as LocationManager2,
                (second as Provider<*>).get() as ProfileManager,
                (third as Provider<*>).get() as AppPreferences
            )

            else -> VidStorage(
                (second as Provider<*>).get() as VidManager,
                (third as Provider<*>).get() as AppPreferences
            )
        }
    }
}
