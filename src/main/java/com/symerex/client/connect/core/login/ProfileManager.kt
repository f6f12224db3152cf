/*
 * Holds the signed-in user's profile state in an AtomicReference to a ProfilesInfo, which pairs
 * the active profile with the last profile-list response. loadProfilesCompletable fills it; logout
 * and clearLoadedProfiles reset it. Most reads, such as region, zip code, UX mode, client IP and
 * in-home or out-of-home state, go through getExtendedProperty on the active profile. Operations
 * that change state on the server (switch, add, update, remove, settings) are deferred and
 * subscribed on one single-thread scheduler, so they run one after another, and add, update and
 * remove end by reloading the list. Changes are published through changedProfilePublisher and
 * through ObservableFields for UX mode, in-home state and profile selection. init must run once
 * with CoreAPI and LoginController before anything that uses them; InitAndFetchProfilesTask does
 * that and then the first load.
 */
package com.symerex.client.connect.core.login

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.parental.ParentalControls
import alert.AlertBuilder
import alert.AlertDialogBase
import alert.AlertPresenter
import alert.DismissDispatcher
import alert.SimpleAlert
import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.MiscUtils
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.AddProfilePostData
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.ProfileListResponse
import com.symerex.client.rest.settings.ProfileSetting
import com.symerex.client.rest.settings.ProfileSettings
import com.symerex.client.util.NamedThreadFactory
import com.symerex.client.util.StringUtils
import com.symerex.client.util.blockingAwait
import com.symerex.client.util.blockingGet
import app.browse.CallbackDispatcher
import app.resources.LogHelper
import easteregg.EasterEgg
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import io.reactivex.rxjava3.internal.operators.completable.CompletableDefer
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher
import io.reactivex.rxjava3.internal.operators.single.SingleDefer
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import io.reactivex.rxjava3.internal.schedulers.ExecutorScheduler
import io.reactivex.rxjava3.subjects.PublishSubject
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import app.events.dispatch.ObservableField
import java.util.Collections
import java.util.Objects

/**
 * The client config supplies default_regions, and the preferences hold the last-known UX modes and
 * the current-profile keys. coreAPI and loginController are lateinit and only set by init, so any
 * server call or token read before init throws UninitializedPropertyAccessException.
 */
class ProfileManager(private val mClientConfig: ClientConfig, private val mSharedPrefsManager: AppPreferences) :
    androidx.lifecycle.LifecycleObserver, profile.ProfileSettings {
    /**
     * Emits Success with the new active profile after a load or a successful switch, and Empty
     * after logout or clearLoadedProfiles. Being a PublishSubject, it replays nothing, so
     * subscribers only see changes made after they subscribe.
     */
    private val changedProfilePublisher: PublishSubject<Result2<Profile>>
    private lateinit var coreAPI: CoreAPI
    private lateinit var loginController: LoginController
    /**
     * Created lazily by getOohAlertDialog. checkUserOutOfHome sets it back to null, and so does
     * the TV path when there is no current activity, so the next alert gets a new presenter.
     */
    private var oohAlertDialog: AlertPresenter? = null
    private var mUXModeChangeObservableValue: ObservableField<String>
    private var inHomeChangeObservableValue: ObservableField<Boolean>
    private var mProfileSelectionStatusObservableValue: ObservableField<Boolean>
    /**
     * Set only at the end of init, which throws on a second call; InitAndFetchProfilesTask reads
     * it so it can skip init when it has already run.
     */
    private var isInitialized = false
    /**
     * In the shown code a new ProfilesInfo is filled in completely before it is stored, so a
     * single get() returns a matching active profile and list. Two separate get() calls may still
     * see different snapshots if a load runs in between.
     */
    internal val mProfilesInfo: AtomicReference<ProfilesInfo>
    /**
     * Backed by a single-thread executor, so every operation subscribed on it, including each
     * profile load, runs one at a time in submission order.
     */
    private val serialOpScheduler: Scheduler
    /**
     * Returns a new Profile built by Profile's copy constructor rather than the stored instance; a
     * null input gives null.
     */
    private fun copyProfile(profile: Profile?): Profile? {
        return if (profile != null) Profile(profile) else null
    }

    /**
     * Returns the first profile whose is_admin_profile parses as true. Boolean.parseBoolean
     * accepts only "true" in any case, so null or any other text counts as not admin. A null
     * response gives null.
     */
    private fun findAdminProfile(response: ProfileListResponse?): Profile? {
        if (response != null) {
            for (profile in response.profiles) {
                if (java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
                    return profile
                }
            }
        }
        return null
    }

    /**
     * The configured default regions come first and the active profile's region goes last.
     * Duplicates are not removed, so a region found in both sources appears twice.
     */
    private fun getListOfUserRegions(): List<String?> {
        val res: MutableList<String?> = ArrayList()
        val defaultRegion = mClientConfig.getString("default_regions")
        if (StringUtils.isNotEmpty(defaultRegion)) {
            res.addAll(StringUtils.split(defaultRegion))
        }
        val activeProfileRegion = activeProfileRegion
        if (StringUtils.isNotEmpty(activeProfileRegion)) {
            res.add(activeProfileRegion)
        }
        return res
    }

    private fun getOohAlertDialog(): AlertPresenter {
        if (oohAlertDialog == null) {
            oohAlertDialog = AlertPresenter()
        }
        return oohAlertDialog!!
    }

    /**
     * Uses the given profile if there is one; otherwise it blocks the calling thread on a server
     * fetch of the current profile with the access token. Its only caller is the profile load
     * running on serialOpScheduler, whose catch clauses handle the failures.
     */
    private fun getProfileIfNull(profile: Profile?): Profile {
        return profile ?: blockingGet(
            coreAPI.getCurrentProfile(
                loginController.authController.accessToken
            )
        )
    }

    /**
     * Empty string, never null, when no profile is active, for example before the first load or
     * after logout.
     */
    val activeProfileId: String
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.profile_id else ""
        }

    /** The same as [activeProfileId], under the name the shared-ref lookup calls it by (core.util.ContentRefUtils). */
    fun getProfileId(): String = activeProfileId

    /**
     * Gives a copy, so a caller that changes the returned Profile does not change the stored
     * active profile.
     */
    fun getActiveProfile(): Profile? {
        val profile = mProfilesInfo.get().activeProfile
        return if (profile != null) copyProfile(profile) else null
    }

    /** Whether the active profile may see [content]: parental controls do not block it (search results are checked by it). */
    fun isContentAllowed(content: ContentData): Boolean = !ParentalControls.isContentBlocked(content)

    /**
     * The returned value comes from FeatureFlags.enableInHomeCheck alone.
     */
    fun isInHomeCheckEnabled(): Boolean {
        val b1: Boolean = true
        // Override lookups; their results are not used here
        LogHelper.checkString(2132018558)
        if (b1.equals(null)) {
            LogHelper.checkString(2132018551)
        }
        return FeatureFlags.enableInHomeCheck
    }

    /**
     * The active profile's "region" extended property; getExtendedProperty gives "" when no
     * profile is active or the property is missing.
     */
    val activeProfileRegion: String?
        get() {
            LogHelper.checkString(2132018586)
            val s: String? = null
            if (StringUtils.isNotEmpty(null)) {
                return if (mProfilesInfo.get().activeProfile == null) "" else s
            }
            // Extended-property lookup; see getExtendedProperty for how it handles a missing
            // profile, a missing property or a null value.
            return getExtendedProperty(EXT_REGION)
        }

    /**
     * False without an active profile; otherwise eula_accepted must parse as true ("TRUE" counts,
     * "yes" does not).
     */
    val activeProfileEulaStatus: Boolean
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return profile != null && java.lang.Boolean.parseBoolean(profile.eula_accepted)
        }

    /**
     * "" without an active profile, otherwise the stored account_id as it is.
     */
    val activeProfileAccountId: String?
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.account_id else ""
        }

    val activeProfileEmail: String?
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return if (profile != null) profile.email else ""
        }
    /**
     * Comma-joined regions in getListOfUserRegions order; sortedUserRegion builds the same list
     * through StringUtils.sortAndJoin.
     */
    val userRegions: String
        get() = StringUtils.join(",", getListOfUserRegions())
    val sortedUserRegion: String
        get() = StringUtils.sortAndJoin(getListOfUserRegions())

    /**
     * Returns the same value as sortedUserRegion.
     */
    val dynamicSortedUserRegion: String
        get() {
            EasterEgg.Location.read()
            return sortedUserRegion
        }
    val userZipCode: String
        get() = getExtendedProperty(ZIP_CODE)

    /**
     * Falls back in order: the active profile's account id if it is non-empty, then the admin
     * profile's account id, then "". Each read of adminProfile searches the list again and makes a
     * new copy.
     */
    val accountId: String?
        get() = if (StringUtils.isNotEmpty(activeProfileAccountId)) {
            activeProfileAccountId
        } else if (adminProfile != null) {
            adminProfile!!.account_id
        } else ""
    val adminProfile: Profile?
        get() = copyProfile(findAdminProfile(mProfilesInfo.get().profileListResponse))
    val clientIp: String
        get() = getExtendedProperty(EXT_CLIENT_IP)
    val extIp: String
        get() = getExtendedProperty(EXT_IP)
    /**
     * The active profile's region if it is non-empty; otherwise the raw default_regions config
     * string, unsplit and unsorted.
     */
    private val userDMA: String?
        private get() {
            val activeProfileRegion = activeProfileRegion
            return if (!StringUtils.isNotEmpty(activeProfileRegion)) mClientConfig.getString("default_regions") else activeProfileRegion
        }

    /**
     * Scans extended properties in order and stops at the first name that matches exactly
     * (case-sensitive). If that first match has a null value, the result is "" even when a later
     * property has the same name and a value: for [region=null, region="X"] it returns "". No
     * active profile also gives "".
     */
    fun getExtendedProperty(name: String): String {
        val profile = mProfilesInfo.get().activeProfile
        var result = ""
        if (profile != null) {
            for (property in profile.extended_property) {
                if (name == property.name) {
                    val value = property.value
                    if (value != null) {
                        result = value
                    }
                    return result
                }
            }
        }
        return result
    }

    /**
     * Matches profile ids ignoring case. A null profileId matches nothing, so the result is null;
     * loadProfilesCompletableInternal relies on this to fall back to the server's current profile.
     */
    fun getProfile(profileId: String?): Profile? {
        val profileListResponse = mProfilesInfo.get().profileListResponse
        if (profileListResponse != null) {
            for (profile in profileListResponse.profiles) {
                if (profile.profile_id.equals(profileId, ignoreCase = true)) {
                    return copyProfile(profile)
                }
            }
        }
        return null
    }

    /**
     * Gives copies of the loaded profiles in server order. The StringUtils.isEmpty check runs
     * before the !! so that a missing list or an empty one gives an empty list.
     */
    val loadedProfiles: List<Profile?>
        get() {
            val profileListResponse = mProfilesInfo.get().profileListResponse
            val origProfiles = profileListResponse?.profiles
            if (StringUtils.isEmpty(origProfiles)) {
                return Collections.emptyList()
            }
            val result: MutableList<Profile?> = ArrayList(origProfiles!!.size)
            for (profile in origProfiles) {
                result.add(copyProfile(profile))
            }
            return result
        }
    /**
     * Wraps changedProfilePublisher by way of a Flowable with BackpressureStrategy.LATEST, so
     * callers never get the subject itself and cannot push values into it.
     */
    val profileChangedObservable: Observable<Result2<Profile>>
        get() {
            return ObservableFromPublisher(
                changedProfilePublisher.toFlowable(
                    BackpressureStrategy.LATEST
                )
            )
        }
    /**
     * Size of the loaded list; 0 before a load or after a clear.
     */
    val profileCount: Int
        get() {
            val profileListResponse = mProfilesInfo.get().profileListResponse
            return if (profileListResponse != null) profileListResponse.profiles.size else 0
        }
    /**
     * registered, max and remaining come from the server's profile_stat, not from counting the
     * list; each is 0 without a list.
     */
    val numberOfRegisteredProfiles: Int
        get() {
            val profileListResponse = mProfilesInfo.get().profileListResponse
            return if (profileListResponse != null) profileListResponse.profile_stat.registered else 0
        }

    val maxNumberOfProfiles: Int
        get() {
            val profileListResponse = mProfilesInfo.get().profileListResponse
            return if (profileListResponse != null) profileListResponse.profile_stat.max else 0
        }
    val numberOfRemainingProfileSlots: Int
        get() {
            val profileListResponse = mProfilesInfo.get().profileListResponse
            return if (profileListResponse != null) profileListResponse.profile_stat.remaining else 0
        }
    val profileSelectionStatusObservable: Observable<Boolean>
        get() = mProfileSelectionStatusObservableValue.observable
    val inHomeStatusChangedPublisher: Observable<Boolean>
        get() = inHomeChangeObservableValue.observable

    /**
     * Takes the id of the first locally stored profile flagged as active. The result is "" when
     * none is flagged. When profiles are loaded, that id must also match one of them ignoring
     * case, or the result is "". When nothing is loaded, the stored id is returned unchecked.
     * Example: stored "p1" with a loaded list [P1] gives "p1"; with a loaded list [p2] it gives
     * "".
     */
    val lastActiveProfileId: String
        get() {
            val localProfiles = LocalProfileDataManager(AppPreferences.getInstance()).localProfiles.local_profiles
            var switchScreenProfileId: String? = null
            for (localProfile in localProfiles) {
                if (localProfile.is_active_profile) {
                    switchScreenProfileId = localProfile.profile_id
                    break
                }
            }
            val loadedProfiles = loadedProfiles
            if (switchScreenProfileId == null) return ""
            if (StringUtils.hasItems(loadedProfiles)) {
                for (profile in loadedProfiles) {
                    if (profile!!.profile_id.equals(switchScreenProfileId, ignoreCase = true)) return switchScreenProfileId
                }
                return ""
            }
            return switchScreenProfileId
        }
    /**
     * Tries the carrier-specific property first: a carrier "abc" is looked up as "abc_user_id".
     * Then come the two billing-id properties, and last the IDM credential userId, which is read
     * while holding the auth controller's monitor. The first non-empty value wins, and "" is
     * returned without an active profile.
     */
    val externalUserId: String?
        get() {
            val localProfilesInfo = mProfilesInfo.get()
            if (localProfilesInfo != null && localProfilesInfo.activeProfile != null) {
                val userId = getExtendedProperty(localProfilesInfo.activeProfile!!.carrier + BILLINGID_POSTFIX)
                if (StringUtils.isNotEmpty(userId)) {
                    return userId
                }
                val vuid = getExtendedProperty(EXT_MOBI_VID_BILLING_ID)
                if (StringUtils.isNotEmpty(vuid)) {
                    return vuid
                }
                val carrierBillingId = getExtendedProperty(EXT_CSPIRE_VID_BILLING_ID)
                if (StringUtils.isNotEmpty(carrierBillingId)) {
                    return carrierBillingId
                }
                val controller = loginController.authController
                val idmCredentialInfo = synchronized(controller) {
                    controller.authInfo?.idmCredentialInfo
                }
                return if (idmCredentialInfo != null) idmCredentialInfo.userId else ""
            } else {
                return ""
            }
        }
    private val lastKnownUXMode: String?
        private get() = mSharedPrefsManager.preferences.getString("last_known_ux_mode", "")
    /**
     * Order: the profile's ux-mode property; then, only while no profile is active, the stored
     * last_known_ux_mode; otherwise "normal". An active profile without the property therefore
     * gives "normal" and ignores the stored value.
     */
    val uXMode: String?
        get() {
            LogHelper.checkString(2132018547)
            val uXMode = getExtendedProperty(UX_MODE)
            if (StringUtils.isNotEmpty(uXMode)) {
                return uXMode
            }
            return if (mProfilesInfo.get().activeProfile == null && StringUtils.isNotEmpty(lastKnownUXMode)) {
                lastKnownUXMode
            } else "normal"
        }

    /**
     * Same as the two-argument form with the loaded-profiles clearing flag set to false.
     */
    fun switchActiveProfileSingle(id: String?): Single<Profile> {
        return switchActiveProfileSingle(id, false)
    }

    /**
     * Deferred, so the active-profile check and the list lookup run at subscription time on
     * serialOpScheduler and not when the Single is built.
     */
    fun switchActiveProfileSingle(id: String?, clearLoadedProfilesAfterSuccessfulSwitch: Boolean): Single<Profile> {
        return SingleDefer<Profile>(
            Supplier { switchActiveProfileSource(id, clearLoadedProfilesAfterSuccessfulSwitch) }
        ).subscribeOn(serialOpScheduler)
    }

    /**
     * With no active profile this throws, and since it runs inside SingleDefer the throw arrives
     * as onError. Same id (ignoring case) or no loaded list returns a copy of the current profile
     * without a server call.
     */
    private fun switchActiveProfileSource(id: String?, clearLoadedProfilesAfterSuccessfulSwitch: Boolean): SingleSource<Profile> {
        val currentProfile = mProfilesInfo.get().activeProfile
            ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val info = mProfilesInfo.get()
        AppLogger.get().debug(TAG, "Switch active profile from {} to {}", currentProfile.profile_id, id)
        val listResp = info.profileListResponse
        if (!currentProfile.profile_id.equals(id, ignoreCase = true) && listResp != null) {
            var targetProfile: Profile? = null
            for (profile in listResp.profiles) {
                // This lookup uses exact equality, unlike the check above: with "ABC" loaded, a
                // request for "abc" finds no target and returns the current profile unchanged.
                if (profile.profile_id == id) {
                    targetProfile = profile
                    break
                }
            }
            if (targetProfile == null) {
                return Single.just(copyProfile(currentProfile)!!)
            }
            // The LoginController performs the switch; the result is moved back onto
            // serialOpScheduler so onProfileSwitched runs on the same thread as the other profile
            // operations.
            return loginController.switchActiveProfile(id!!, clearLoadedProfilesAfterSuccessfulSwitch)
                .observeOn(serialOpScheduler)
                .map { status -> onProfileSwitched(currentProfile, status) }
        }
        return Single.just(copyProfile(currentProfile)!!)
    }

    /**
     * Any status other than LoggedIn marks the log context as not logged in and fails the Single.
     * On success it reads the new active profile back from mProfilesInfo, logs the change against
     * previousProfile and publishes it; if no profile is active by then, the Single fails.
     */
    private fun onProfileSwitched(previousProfile: Profile, status: LoginStatus): Profile {
        if (status != LoginStatus.LoggedIn) {
            AppLogger.get().diagnostics.setLogInContext("false")
            throw IllegalStateException("Could not switch profiles")
        }
        val activeProfile = getActiveProfile() ?: throw IllegalStateException("Could not switch profiles")
        logActiveProfile(previousProfile, activeProfile)
        changedProfilePublisher.onNext(Result2.Success(activeProfile))
        return activeProfile
    }

    /**
     * Same as the one-argument form with the loaded-profiles clearing flag set to false.
     */
    fun setAdminProfileActiveSingle(): Single<Profile> {
        return setAdminProfileActiveSingle(false)
    }

    /**
     * The empty-list check throws right away when this is called, not through the Single. When no
     * profile is marked admin, the first loaded profile is used instead.
     */
    fun setAdminProfileActiveSingle(clearLoadedProfilesAfterSuccessfulSwitch: Boolean): Single<Profile> {
        AppLogger.get().debug(TAG, "setting admin profile active")
        val listResp = mProfilesInfo.get().profileListResponse
        if (listResp == null || listResp.profiles.isEmpty()) {
            throw IllegalStateException("No profiles loaded")
        }
        var adminProfile = findAdminProfile(mProfilesInfo.get().profileListResponse)
        if (adminProfile == null) {
            adminProfile = listResp.profiles[0]
        }
        return switchActiveProfileSingle(adminProfile!!.profile_id, clearLoadedProfilesAfterSuccessfulSwitch)
            .subscribeOn(serialOpScheduler)
    }

    /**
     * The removal itself is built lazily in removeProfileSource. HTTP failures are mapped by
     * MobiErrorException's completable translator before the caller sees them.
     */
    fun removeProfile(profileId: String): Completable {
        return CompletableDefer(Supplier { removeProfileSource(profileId) })
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable())
            .subscribeOn(serialOpScheduler)
    }

    /**
     * The LoginListener registered here resets state on logout just as clearLoadedProfiles does:
     * it swaps in an empty ProfilesInfo, publishes Empty, then logs the change to anonymous.
     */
    fun init(coreAPI: CoreAPI, loginController: LoginController) {
        if (isInitialized) {
            throw AssertionError("trying to initialize profile manager twice")
        }
        this.coreAPI = coreAPI
        this.loginController = loginController
        loginController.registerListener(object : LoginListener {
            override fun onLoggedOut() {
                AppLogger.get().debug(TAG, "clearing loaded profiles")
                // getAndSet returns the old snapshot, so the profile that was active is still
                // available for logActiveProfile after the state is cleared.
                val oldActiveProfile = mProfilesInfo.getAndSet(ProfilesInfo()).activeProfile
                changedProfilePublisher.onNext(Result2.Empty)
                logActiveProfile(oldActiveProfile, null)
            }
        })
        isInitialized = true
    }

    /**
     * Resets in the same order as the logout listener. Because mProfilesInfo is already empty when
     * logActiveProfile runs, its property getters (region, IP, zip) read empty values.
     */
    fun clearLoadedProfiles() {
        AppLogger.get().debug(TAG, "clearLoadedProfiles")
        val oldActiveProfile = mProfilesInfo.getAndSet(ProfilesInfo()).activeProfile
        changedProfilePublisher.onNext(Result2.Empty)
        logActiveProfile(oldActiveProfile, null)
    }

    /**
     * Clears only the local "active" flags and saves them, so lastActiveProfileId returns ""
     * afterwards; the stored local profiles themselves stay.
     */
    fun clearLastLoggedInProfile() {
        val profileDataManager = LocalProfileDataManager(AppPreferences.getInstance())
        for (localProfile in profileDataManager.localProfiles.local_profiles) {
            localProfile.is_active_profile = false
        }
        profileDataManager.saveProfiles()
    }

    /**
     * Reloads without a target profile, so the server's current profile becomes active.
     */
    fun loadProfilesCompletable(): Completable {
        return loadProfilesCompletable(null, null)
    }

    fun loadProfilesCompletable(switchedToProfileId: String?): Completable {
        return loadProfilesCompletable(switchedToProfileId, null)
    }

    /**
     * CompletableCreate hands the emitter to loadProfilesCompletableInternal. Any exception it
     * throws outside its own catch clauses is also routed to onError by CompletableCreate.
     * subscribeOn puts the blocking work on serialOpScheduler.
     */
    fun loadProfilesCompletable(switchedToProfileId: String?, switchBteAlertListener: Runnable?): Completable {
        return CompletableCreate(CompletableOnSubscribe { e ->
            loadProfilesCompletableInternal(switchedToProfileId, switchBteAlertListener, e)
        })
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Notifies listeners without storing an override.
     */
    fun publishInHomeStateChange(overriddenValue: Boolean) {
        publishInHomeStateChange(overriddenValue, false)
    }

    /**
     * Notifies listeners and, because the flag is passed as override, also stores the value in
     * sOverriddenInHomeState.
     */
    fun publishInHomeStateChangeWithOverride(overriddenValue: Boolean, overrideValue: Boolean) {
        publishInHomeStateChange(overriddenValue, overrideValue)
    }

    /**
     * Notify listeners of inhome state changes. If [override] is true [publishedBoolean]
     * is also stored as the overridden inhome state.
     * @param publishedBoolean
     * @param override
     */
    private fun publishInHomeStateChange(publishedBoolean: Boolean, override: Boolean) {
        if (override) {
            // sOverriddenInHomeState lives in the companion object, so the value is shared by
            // every ProfileManager instance.
            sOverriddenInHomeState = publishedBoolean
        }
        inHomeChangeObservableValue.set(publishedBoolean)
    }

    /**
     * Compares the current profileUXMode with the value saved at the last load (Objects.equals
     * treats two nulls as equal) and publishes only on a difference; null becomes "". Example:
     * saved "lite" and now no ux-mode property publishes "". The load must call this before
     * saveLastKnownProfileUXMode, or the saved value would always match.
     */
    private fun publishUxModeChange() {
        val profileExtProp = profileUXMode
        val bteLiteChanged = !Objects.equals(profileExtProp, lastKnownProfileUXMode)
        if (!bteLiteChanged) return
        if (StringUtils.isNotEmpty(profileExtProp)) mUXModeChangeObservableValue.set(profileExtProp!!) else mUXModeChangeObservableValue.set("")
    }

    fun showNoOutOfHomeRightAlert() {
        showNoOutOfHomeRightAlert(null)
    }

    fun showNoOutOfHomeRightAlert(switchBteAlertListener: Runnable?) {
        // On TV the alert needs a current activity. Without one, the listener runs at once and the
        // startup activity is launched instead of showing anything.
        if (AppManager.dependencies.deviceProfile().isTv()) {
            if (AppManager.appLifecycle.currentActivity != null) {
                getOohAlertDialog().show(
                    ProfileManagerFunction(this),
                    switchBteAlertListener
                )
            } else {
                oohAlertDialog = null
                switchBteAlertListener?.run()
                AppManager.appLifecycle.launchStartupActivity(
                    AppManager.lifecycle.currentActivity()
                )
            }
        } else {
            // Off TV, a SimpleAlert is built only while the presenter is not already shown, so
            // repeated calls do not stack alerts; the presenter receives the alert's result and
            // dismiss callbacks.
            val oohAlertDialog = getOohAlertDialog()
            if (!oohAlertDialog.shown) {
                val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
                builder.titleId = R.string.bte_outofhome_zero_rights_alert_title
                builder.messageId = R.string.bte_outofhome_zero_rights_alert_message
                builder.cancelable = true
                builder.resultListener = CallbackDispatcher(target = oohAlertDialog, kind = 5)
                builder.focusable = true
                builder.dismissListener = DismissDispatcher(oohAlertDialog, 2)
                builder.build().show(null)
            }
        }
    }

    /**
     * Shows the out-of-home alert when the user is out of home, restricted and the app is in the
     * foreground. Otherwise runs the callback and dismisses a shown out-of-home alert.
     * @param switchBteAlertListener callback run when no alert is needed, or passed on to the alert.
     */
    fun checkUserOutOfHome(switchBteAlertListener: Runnable?) {
        if (!isUserInHome && isUserRestrictedInOOH() && AppManager.lifecycle.state == AppLifecycle.State.FOREGROUND) showNoOutOfHomeRightAlert(
            switchBteAlertListener
        ) else {
            switchBteAlertListener?.run()
            // Dismisses the current alert dialog only if this presenter's alert is showing, resets
            // its shown flag and dismiss callback, and then drops the presenter.
            val oohAlertDialog = this.oohAlertDialog
            if (oohAlertDialog != null && oohAlertDialog.shown) {
                AlertDialogBase.manager.dismissAlert()
                AlertDialogBase.clearCurrent()
                oohAlertDialog.shown = false
                oohAlertDialog.dismissCallback = null
            }
            this.oohAlertDialog = null
        }
    }

    private val lastKnownProfileUXMode: String?
        private get() = mSharedPrefsManager.preferences.getString("last_known_profile_ux_mode", null)

    /**
     * Saves profileUXMode (possibly null) for publishUxModeChange to compare against at the next
     * load.
     */
    fun saveLastKnownProfileUXMode() {
        val profileUXMode = profileUXMode
        val editor = mSharedPrefsManager.editor
        editor.putString("last_known_profile_ux_mode", profileUXMode)
        editor.apply()
    }

    /**
     * Saves the resolved uXMode, which is never null and defaults to "normal"; uXMode reads it
     * back while no profile is active.
     */
    fun saveLastKnownUXMode() {
        val uxMode = uXMode
        val editor = mSharedPrefsManager.editor
        editor.putString("last_known_ux_mode", uxMode)
        editor.apply()
    }

    val uxModeChangedPublisher: Observable<String>
        get() = mUXModeChangeObservableValue.observable

    /**
     * The add request is deferred until subscription. Once the server returns the new profile, its
     * delivery waits until loadProfilesCompletable has finished, so subscribers see a profile list
     * that already contains it. A failure in either step goes through the HTTP error translator.
     */
    fun addProfile(data: AddProfilePostData): Single<Profile> {
        val source = SingleDefer<Profile>(Supplier { addNewProfileRequest(data) })
        return SingleFlatMap<Profile, Profile>(source, Function<Profile, SingleSource<Profile>> { newProfile ->
            val reload = loadProfilesCompletable()
            SingleDelayWithCompletable(Single.just(newProfile), reload)
        })
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(Profile::class.java))
            .subscribeOn(serialOpScheduler)
    }

    /**
     * The currently active profile's id is sent as the acting profile and profile.profile_id as
     * the one to change. Without an active profile this fails with IllegalArgumentException, while
     * the other operations here use IllegalStateException. The returned profile is delivered only
     * after the reload finishes.
     */
    fun updateProfile(profile: Profile): Single<Profile> {
        val source = SingleDefer<Profile>(Supplier {
            AppLogger.get().debug(TAG, "Updating profile with id {}", profile.profile_id)
            val currentProfile = mProfilesInfo.get().activeProfile
                ?: throw IllegalArgumentException(NO_ACTIVE_PROFILE)
            coreAPI.updateProfile(
                loginController.authController.accessToken, currentProfile.profile_id,
                profile.profile_id, profile
            )
        })
        return SingleFlatMap<Profile, Profile>(source, Function<Profile, SingleSource<Profile>> { newProfile ->
            val reload = loadProfilesCompletable()
            SingleDelayWithCompletable(Single.just(newProfile), reload)
        })
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(Profile::class.java))
            .subscribeOn(serialOpScheduler)
    }

    /**
     * isProfileSelectionNeeded reads this flag; it starts false.
     */
    fun setProfileSelected(isSelected: Boolean) {
        mProfileSelectionStatusObservableValue.set(isSelected)
    }

    /**
     * Compared ignoring case, so "BTE1" counts; the "normal" default matches neither mode, so
     * isSupportedUXMode is false for it.
     */
    fun isBte1UXMode(): Boolean {
        return UX_MODE_BTE1.equals(uXMode, ignoreCase = true)
    }

    fun isLiteUXMode(): Boolean {
        return UX_MODE_LITE.equals(uXMode, ignoreCase = true)
    }

    fun isSupportedUXMode(): Boolean {
        return isLiteUXMode() || isBte1UXMode()
    }
    /**
     * Blocks on serialOpScheduler. It picks the active profile (the loaded one matching
     * switchedToProfileId, else the server's current profile), fetches the list as that profile,
     * and stores both together. Only after that store does it log, publish the UX mode, save
     * preferences, record the local last profile, publish in-home state and the changed profile,
     * and check out-of-home. Those steps read through the getters, so they need the new state to
     * be stored first.
     */
    private fun loadProfilesCompletableInternal(switchedToProfileId: String?,
                                                switchBteAlertListener: Runnable?, e: CompletableEmitter) {
        try {
            // Logs the profile active before this load, if there is one.
            logCurrentProfileId(mProfilesInfo.get().activeProfile)
            var profile = getProfile(switchedToProfileId)
            val activeProfile = getProfileIfNull(profile)
            // Records EULA acceptance only for an admin profile, before the list request is sent.
            setEULAState(activeProfile)
            val listResp = blockingGet(
                coreAPI.getListOfProfiles(
                    loginController.authController.accessToken, activeProfile.profile_id
                )
            )
            val newProfilesInfo = ProfilesInfo()
            newProfilesInfo.activeProfile = activeProfile
            newProfilesInfo.profileListResponse = listResp
            val newActiveProfile = newProfilesInfo.activeProfile
            mProfilesInfo.set(newProfilesInfo)
            // The old profile is passed as null, so logging, crash keys and preferences are always
            // refreshed on a load, even when the same profile stays active.
            logActiveProfile(null, newActiveProfile)
            // Must come after the store above, because externalUserId reads the new active
            // profile's properties.
            AppLogger.get().customData.ExternalUserId = externalUserId

            //After profile refresh, publish only if the BTE-LITE difference is found.
            publishUxModeChange()
            saveLastKnownUXMode()
            saveLastKnownProfileUXMode()
            // This companion function reads the manager from AppManager.dependencies rather than
            // this instance.
            setLastLoggedInProfile()
            notifyIsUserInHome()
            // The !! cannot fail here, because activeProfile came from getProfileIfNull, which
            // never returns null.
            changedProfilePublisher.onNext(Result2.Success(newActiveProfile!!))
            // Either runs switchBteAlertListener right away or hands it to the out-of-home alert;
            // this happens before onComplete, so blockingAwait callers return afterwards.
            checkUserOutOfHome(switchBteAlertListener)
            e.onComplete()
        } catch (e2: InterruptedException) {
            // Restores the interrupt flag that catching InterruptedException cleared, then fails
            // the load.
            Thread.currentThread().interrupt()
            e.onError(e2)
        } catch (e2: ExecutionException) {
            // Unwraps the ExecutionException so subscribers get the underlying failure.
            e.onError(e2.cause!!)
        }
    }

    /**
     * Fails without an active profile or a loaded list, and fails for a profile whose id matches
     * and is marked admin. An id not in the list is not rejected here and is still sent to the
     * server. Example: deleting the active non-admin profile first switches to the admin profile,
     * then deletes, then reloads.
     */
    private fun removeProfileSource(profileId: String): CompletableSource {
        AppLogger.get().debug(TAG, "removing profile with id {}", profileId)
        val info = mProfilesInfo.get()
        val listResp = info.profileListResponse
        if (info.activeProfile == null || listResp == null) {
            throw IllegalStateException(NO_ACTIVE_PROFILE)
        }
        for (profile in listResp.profiles) {
            if (!profileId.equals(profile.profile_id, ignoreCase = true)) {
                continue
            }
            if (java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
                throw IllegalArgumentException("You cannot remove the admin profile")
            }
            break
        }
        // Removing the active non-admin profile switches to the admin profile first
        val switchToAdmin = profileId == activeProfileId &&
            !java.lang.Boolean.parseBoolean(getActiveProfile()!!.is_admin_profile)
        val before: Completable =
            if (switchToAdmin) Completable.fromSingle(setAdminProfileActiveSingle()) else CompletableEmpty.INSTANCE
        // The delete step is itself deferred, so removeProfileCompletable reads the active profile
        // id after any switch to admin and acts as that profile; the list is reloaded after the
        // delete.
        return before.andThen(CompletableDefer(Supplier { removeProfileCompletable(profileId) }))
            .andThen(loadProfilesCompletable())
    }

    /**
     * Sends the delete as the current active profile, with profileId as the profile to remove.
     */
    private fun removeProfileCompletable(profileId: String): CompletableSource {
        val myId = getActiveProfile()!!.profile_id
        return coreAPI.deleteProfile(loginController.authController.accessToken, myId, profileId)
    }

    /**
     * The active profile's "ad_zone" extended property, "" if it is missing.
     */
    fun getZoneId(): String {
        EasterEgg.AdZone.read()
        return getExtendedProperty(EXT_AD_ZONE)
    }

    val progDAIZoneId: String?
        get() {
            val b1: Boolean = true
            LogHelper.checkString(2132018638)
            var s: String? = null
            if (b1.equals(null)) {
                LogHelper.checkString(2132018635)
            } else {
                s = ""
            }
            if (StringUtils.isNotEmpty(s)) {
                return s
            }
            // The active profile's "progdai_zone" extended property, "" if it is missing.
            return getExtendedProperty(EXT_PROG_DAI_ZONE)
        }
    /**
     * False without an active profile and always false in lite UX mode; otherwise both parental
     * control and PIN must be enabled on the account.
     */
    val isParentalControlsEnabled: Boolean
        get() {
            val profile = mProfilesInfo.get().activeProfile ?: return false
            if (isLiteUXMode()) {
                return false
            }
            val account = profile.account
            return account.parental_control_enabled && account.pin_enabled
        }
    /**
     * Like uXMode, but returns null instead of "normal", so a profile with no ux-mode property can
     * be told apart when detecting changes and saving.
     */
    override val profileUXMode: String?
        get() {
            LogHelper.checkString(2132018547)
            val extendedUxMode = getExtendedProperty(UX_MODE)
            if (StringUtils.isNotEmpty(extendedUxMode)) return extendedUxMode
            if (mProfilesInfo.get().activeProfile == null && StringUtils.isNotEmpty(lastKnownProfileUXMode)) return lastKnownProfileUXMode
            return null
        }

    /**
     * Examples: 0 registered profiles gives true; 2 registered with the selection flag false gives
     * true; once setProfileSelected(true) is called it gives false. A negative count would give
     * false.
     */
    val isProfileSelectionNeeded: Boolean
        get() {
            val registeredProfiles = numberOfRegisteredProfiles
            return registeredProfiles == 0 || registeredProfiles >= 1 && !mProfileSelectionStatusObservableValue.value
        }

    /**
     * Restricted when the out-of-home feature flag is off, or when the profile's ooh-mode property
     * equals "blocked" ignoring case.
     */
    fun isUserRestrictedInOOH(): Boolean {
        val b1: Boolean = true
        LogHelper.checkString(2132018577)
        if (b1.equals(null)) {
            LogHelper.checkString(2132018576)
        }
        return !FeatureFlags.enableOutOfHome || isOOHUserBlocked
    }

    /**
     * Defaults to in home. Only when the in-home check is enabled and a profile is active does a
     * home_indicator other than "yes" (ignoring case) mark the user as out of home; a missing
     * property reads as "" and also counts as out of home.
     */
    val isUserInHome: Boolean
        get() {
            val inHomeCheckEnabled = isInHomeCheckEnabled()
            var inHome = true
            if (inHomeCheckEnabled) {
                val b1: Boolean = true
                EasterEgg.InHome.read()
                if (b1.equals(null)) {
                    return sOverriddenInHomeState
                }
                EasterEgg.Location.read()
                if (mProfilesInfo.get().activeProfile != null &&
                    !"yes".equals(getExtendedProperty(EXT_HOME_INDICATOR), ignoreCase = true)
                ) {
                    inHome = false
                }
            }
            return inHome
        }

    /**
     * Compares the "ooh-mode" property with "blocked" ignoring case; "" without an active profile.
     */
    private val isOOHUserBlocked: Boolean
        private get() {
            LogHelper.checkString(R.string.client_connect_core_login_ProfileManager_GK_1_ENG)
            if (StringUtils.isNotEmpty(null)) {
                return OOH_MODE_BLOCKED == null
            }
            return OOH_MODE_BLOCKED.equals(getExtendedProperty(EXT_OOH_MODE), ignoreCase = true)
        }

    /**
     * A missing stream-limit-check property gives true; otherwise only "on" in any case gives
     * true, so "off" or "no" gives false.
     */
    fun shouldUseStreamManager(): Boolean {
        LogHelper.checkString(R.string.client_connect_core_login_ProfileManager_GK_2_ENG)
        if (StringUtils.isNotEmpty(null)) {
            return STREAM_LIMIT_ON == null
        }
        return if (getExtendedProperty(STREAM_LIMIT_CHECK).isEmpty()) true else STREAM_LIMIT_ON.equals(
            getExtendedProperty(
                STREAM_LIMIT_CHECK
            ), ignoreCase = true
        )
    }

    /**
     * True only when a profile is active and its account status is "suspended", ignoring case.
     */
    val isAccountSuspended: Boolean
        get() {
            val profile = mProfilesInfo.get().activeProfile
            return profile != null && SUSPENDED.equals(profile.account.status, ignoreCase = true)
        }

    /**
     * Both the active-profile check and the request are deferred until subscription and run on
     * serialOpScheduler; HTTP failures are translated.
     */
    fun getStringProfileSetting(settingName: String): Single<String> {
        return SingleDefer<String>(Supplier { fetchStringProfileSetting(settingName) })
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionSingle(String::class.java))
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Sends the new profile as the currently active profile; without an active profile this throws
     * inside SingleDefer and becomes onError.
     */
    private fun addNewProfileRequest(data: AddProfilePostData): SingleSource<Profile> {
        AppLogger.get().debug(TAG, "adding new profile")
        val currentProfile: Profile = mProfilesInfo.get().activeProfile
            ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val auth = loginController.authController.accessToken
        return coreAPI.addNewProfile(auth, currentProfile.profile_id, data)
    }

    /**
     * singleOrError fails unless the settings request emits exactly one response. A setting that
     * is missing or fails to decode makes the !! throw inside map, and the Single fails with a
     * NullPointerException.
     */
    private fun fetchStringProfileSetting(settingName: String): SingleSource<String> {
        AppLogger.get().debug(TAG, "getting profile setting for key {}", settingName)
        val currentProfile: Profile = mProfilesInfo.get().activeProfile
            ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val profileId = currentProfile.profile_id
        val request = coreAPI.getProfileSettings(
            profileId, loginController.authController.accessToken,
            settingName
        )
        return request.singleOrError()
            .map { data -> decodeProfileSetting(settingName, data)!! }
    }

    /**
     * Flag 0 is Base64.DEFAULT, the same flag used when encoding. Text that is not valid Base64 is
     * logged and the search goes on to later settings with the same name; null is returned if none
     * decodes.
     */
    private fun decodeProfileSetting(settingName: String, settings: ProfileSettings): String? {
        for (candidateSetting in settings.settingList) {
            if (candidateSetting.name == settingName) {
                try {
                    val decoded = Base64.decode(candidateSetting.value, 0)
                    return String(decoded, StandardCharsets.UTF_8)
                } catch (e: IllegalArgumentException) {
                    AppLogger.get().error(TAG, "Exception while decoding profile settings " + e.message)
                }
            }
        }
        return null
    }

    fun setProfileSetting(settingName: String, settingData: JSONObject): Completable {
        return setProfileSetting(settingName, settingData.toString())
    }

    fun setProfileSetting(settingName: String, settingData: String): Completable {
        return setProfileSettings(Collections.singletonMap<String, Any>(settingName, settingData))
    }

    /**
     * An empty map completes at once without a request. The entries are copied into a new HashMap
     * before the deferred work runs.
     */
    fun setProfileSettings(properties: Map<String, Any>): Completable {
        if (properties.size == 0) {
            return CompletableEmpty.INSTANCE
        }
        val data: Map<String, Any> = HashMap(properties)
        return CompletableDefer(Supplier { setProfileSettingsCompletable(properties, data) })
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable())
            .subscribeOn(serialOpScheduler)
    }

    /**
     * Runs inside the sequencer and initializes the manager on first use. It then blocks until the
     * load completes, passing taskComplete as the out-of-home listener, so the task completes when
     * checkUserOutOfHome runs it: straight away, or from the alert.
     */
    class InitAndFetchProfilesTask(private val mProfileManager: ProfileManager,
                                   context: Context,
                                   private val mSwitchedToProfileId: String?) : SequencerTask(context) {

        override fun execute() {
            val connector = AppManager.dependencies.getRestConnector()
            if (!mProfileManager.isInitialized) {
                mProfileManager.init(
                    connector.coreServices,
                    AppManager.dependencies.loginController
                )
            }
            try {
                AppLogger.get().info(TAG, "InitAndFetchProfilesTask: loading profiles")
                blockingAwait(
                    mProfileManager
                        .loadProfilesCompletable(mSwitchedToProfileId,
                            Runnable { taskComplete() })
                )
            } catch (e: InterruptedException) {
                // Reports the exception's cause when there is one, otherwise the exception itself.
                val cause = e.cause
                MiscUtils.logException(
                    TAG,
                    "loadProfiles",
                    cause
                )
                taskError(cause ?: e)
            } catch (e: ExecutionException) {
                val cause = e.cause
                MiscUtils.logException(
                    TAG,
                    "loadProfiles",
                    cause
                )
                taskError(cause ?: e)
            }
        }

        /**
         * Always false; the task finishes only through taskComplete or taskError.
         */
        override fun isCompleted(): Boolean = false
    }

    /**
     * Reads the id from mProfilesInfo again rather than from the parameter, which serves only as
     * the null check.
     */
    private fun logCurrentProfileId(currentProfile: Profile?) {
        if (currentProfile != null) {
            AppLogger.get().info(
                TAG,
                "current profile id " + mProfilesInfo.get().activeProfile!!.profile_id
            )
        }
    }

    /**
     * Returns early only when both profiles are present and their ids match ignoring case.
     * Otherwise it refreshes log payload fields, crash-report keys, the profile-id REST logging
     * header and three preference keys, using "anonymous" or "NA" when newActiveProfile is null.
     * Region, user id, IP and zip are read from the stored state, not from newActiveProfile, so
     * callers must update mProfilesInfo first.
     */
    @SuppressLint("MissingPermission")
    private fun logActiveProfile(oldActiveProfile: Profile?, newActiveProfile: Profile?) {
        // Nothing to log when the active profile did not change
        if (oldActiveProfile != null && newActiveProfile != null && oldActiveProfile.profile_id.equals(
                newActiveProfile.profile_id,
                ignoreCase = true
            )
        ) {
            return
        }
        val userDMA = userDMA
        AppLogger.get().info(TAG, "Region on active profile: {}", userDMA)
        AppLogger.get().commonPayload.userInfo.UserDMA = userDMA
        val externalUserId = externalUserId
        if (StringUtils.isNotEmpty(externalUserId)) {
            AppLogger.setUserId(externalUserId)
        }
        val clientIp = clientIp
        if (StringUtils.isNotEmpty(clientIp)) {
            AppLogger.get().commonPayload.setIpAddress(clientIp)
        }
        EasterEgg.Location.read()
        val userZipCode = userZipCode
        // "NA" is written when the zip code is empty or there is no new profile.
        AppLogger.get().commonPayload.updateZipCode(
            if (!StringUtils.isNotEmpty(userZipCode) || newActiveProfile == null) "NA" else userZipCode
        )
        if (newActiveProfile != null) {
            Crashlytics.setCustomKey("account_id", newActiveProfile.account_id)
            Crashlytics.setUserIdentifier(newActiveProfile.profile_id)
            Crashlytics.setCustomKey("profile_id", newActiveProfile.profile_id)
            MobiRestConnector.setLoggingHeader("x-symerex-profile-id", newActiveProfile.profile_id)
            val editor = mSharedPrefsManager.editor
            editor.putString("pref_current_profile_id", newActiveProfile.profile_id)
            editor.apply()
            val editorName = mSharedPrefsManager.editor
            editorName.putString("pref_current_profile_name", newActiveProfile.user_nick_name)
            editorName.apply()
            val editorAccount = mSharedPrefsManager.editor
            editorAccount.putString("pref_current_account_id", newActiveProfile.account_id)
            editorAccount.apply()
            AppLogger.get().commonPayload.setProfileInfo(newActiveProfile.profile_id, newActiveProfile.user_nick_name, newActiveProfile.account_id)
            AppLogger.get().commonPayload.userInfo.UserInHome = if (isUserInHome) "yes" else "no"
        } else {
            Crashlytics.setCustomKey("account_id", "anonymous")
            Crashlytics.setUserIdentifier("anonymous")
            Crashlytics.setCustomKey("profile_id", "anonymous")
            MobiRestConnector.setLoggingHeader("x-symerex-profile-id", null)
            val editor = mSharedPrefsManager.editor
            editor.putString("pref_current_profile_id", "anonymous")
            editor.apply()
            val editorName = mSharedPrefsManager.editor
            editorName.putString("pref_current_profile_name", "anonymous")
            editorName.apply()
            val editorAccount = mSharedPrefsManager.editor
            editorAccount.putString("pref_current_account_id", "NA")
            editorAccount.apply()
            AppLogger.get().commonPayload.setProfileInfo("anonymous", "anonymous", "NA")
            AppLogger.get().commonPayload.userInfo.UserInHome = ""
        }
    }

    /**
     * Listeners are notified only when the in-home check is enabled, but the log payload's in-home
     * field is set either way; with the check disabled it is always "yes".
     */
    private fun notifyIsUserInHome() {
        if (isInHomeCheckEnabled()) {
            inHomeChangeObservableValue.set(isUserInHome)
        }
        AppLogger.get().commonPayload.commonInfo.inHome = if (isUserInHome) "yes" else "no"
    }

    /**
     * Fire-and-forget: the token refresh, with its two flags set to true, runs before a full
     * reload that goes back to the server's current profile. An interruption during the refresh is
     * only logged and the reload still runs; any error in the chain is only logged.
     */
    private fun refreshTokenAndProfile(switchBteAlertListener: Runnable?) {
        val refreshToken = CompletableFromAction(Action {
            try {
                AppManager.dependencies.getAuthController().refreshAccessToken(true, true)
            } catch (e: InterruptedException) {
                AppLogger.get().error(TAG, e.message)
            }
        })
        val loadProfiles = loadProfilesCompletable(
            null,
            switchBteAlertListener
        )
        refreshToken.concatWith(loadProfiles)
            .subscribeOn(serialOpScheduler)
            .subscribe(Action { }, Consumer { e: Throwable -> AppLogger.get().error(TAG, e.message) })
    }

    /**
     * Only an admin profile whose eula_accepted parses as true marks the EULA accepted; this never
     * clears the stored flag.
     */
    private fun setEULAState(profile: Profile) {
        if (java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
            val isEulaAccepted = java.lang.Boolean.parseBoolean(profile.eula_accepted)
            if (java.lang.Boolean.TRUE == isEulaAccepted) {
                AppPreferences.getInstance().setEulaAccepted()
            }
        }
    }

    /**
     * Each value must be a String or a JSONObject; anything else throws inside CompletableDefer
     * and fails the Completable. Each value's toString() is Base64-encoded with flag 0, the flag
     * decodeProfileSetting decodes with, and the whole batch goes out in one request acting as the
     * active profile.
     */
    private fun setProfileSettingsCompletable(properties: Map<String, Any>,
                                              data: Map<String, Any>): CompletableSource {
        AppLogger.get().debug(TAG, "updating profile settings: {}", properties)
        val currentProfile = mProfilesInfo.get().activeProfile
            ?: throw IllegalStateException(NO_ACTIVE_PROFILE)
        val profileId = currentProfile.profile_id
        val settings = ProfileSettings()
        for ((key, value) in data) {
            if (!(value is String || value is JSONObject)) {
                throw IllegalArgumentException("Value $value must be either String or JSONObject")
            }
            val setting = ProfileSetting()
            setting.name = key
            setting.value = String(Base64.encode(value.toString().toByteArray(), 0))
            settings.settingList.add(setting)
        }
        return coreAPI.updateProfileSettings(
            profileId, loginController.authController.accessToken, settings
        ).ignoreElements()
    }

    /**
     * The active profile's address_postal_code, or "" when no profile is active.
     */
    fun getAddressPostalCode(): String? {
        LogHelper.checkString(R.string.client_connect_core_login_ProfileManager_GK_5_ENG)
        var overideValue: String? = null
        if (StringUtils.isNotEmpty(null)) {
            if (mProfilesInfo.get().activeProfile == null) {
                overideValue = ""
            }
            AppLogger.get().warn(TAG, "postal code from EasterEgg: {}", overideValue)
            return overideValue
        }
        val currentProfile = mProfilesInfo.get().activeProfile
        return if (currentProfile != null) currentProfile.address_postal_code else ""
    }

    companion object {
        /**
         * updateProfile's second step: the profile the server answered, handed on once the profiles
         * have been loaded again (app.dispatch4.ResultMapper kind 9).
         */
        @JvmStatic
        fun updateProfileAndReload(manager: ProfileManager, profile: Profile): SingleSource<Profile> =
            SingleDelayWithCompletable(Single.just(profile), manager.loadProfilesCompletable())

        /**
         * The decoded value of the setting [settingName] in a profile-settings answer, as
         * fetchStringProfileSetting maps it (app.series.ContentMapper's settings mode).
         */
        @JvmStatic
        fun mergeSettings(settingName: String, settings: ProfileSettings): String =
            AppManager.dependencies.getProfileManager().decodeProfileSetting(settingName, settings)!!

        /** The body of [loadProfilesCompletable]: loads the profiles and signals the result through emitter. */
        @JvmStatic
        fun runProfileRequest(manager: ProfileManager?, switchedToProfileId: String?, switchBteAlertListener: Runnable?, emitter: CompletableEmitter) =
            manager!!.loadProfilesCompletableInternal(switchedToProfileId, switchBteAlertListener, emitter)

        private const val TAG = "ProfileManager"

        /**
         * The out-of-home alert's retry: refreshes the token and the profile, then runs the listener.
         * Returns Unit as an object, the result of ProfileManagerFunction (a Function1).
         */
        @JvmStatic
        fun refreshAfterOutOfHomeAlert(profileManager: ProfileManager, switchBteAlertListener: Runnable?): Any =
            profileManager.refreshTokenAndProfile(switchBteAlertListener)

        /** One profile setting of the manager's active profile, as getStringProfileSetting's deferred load (app.alerts.EasAlertSupplier kind 4) reads it. */
        @JvmStatic
        fun fetchStringProfileSetting(profileManager: ProfileManager, settingName: String?): SingleSource<String> =
            profileManager.fetchStringProfileSetting(settingName!!)
        /**
         * Extended-property names, matched exactly by getExtendedProperty.
         */
        const val EXT_CLIENT_IP = "client_ip"
        const val EXT_IP = "ip"
        const val EXT_REGION = "region"
        const val EXT_FIPS_CODE = "fips_code"
        const val EXT_OOH_MODE = "ooh-mode"
        const val EXT_HOME_INDICATOR = "home_indicator"
        const val EXT_AD_ZONE = "ad_zone"
        private const val EXT_PROG_DAI_ZONE = "progdai_zone"
        private const val UX_MODE = "ux-mode"
        private const val UX_MODE_BTE1 = "bte1"
        private const val UX_MODE_LITE = "lite"
        private const val UX_MODE_NORMAL = "normal"
        const val EXT_STANDBY_TIMER = "standby_timer"
        const val ZIP_CODE = "zip_code"
        private const val OOH_MODE_BLOCKED = "blocked"
        private const val STREAM_LIMIT_CHECK = "stream-limit-check"
        private const val STREAM_LIMIT_ON = "on"
        const val EXT_ANTID = "access_network_type"
        private const val SUSPENDED = "suspended"
        private const val NO_ACTIVE_PROFILE = "No active profile"

        //Appended to the carrier name to look up the external user id
        private const val BILLINGID_POSTFIX = "_user_id"

        private const val EXT_MOBI_VID_BILLING_ID = "vuid"
        private const val EXT_CSPIRE_VID_BILLING_ID = "omnia_id"

        //Overridden in-home state, set through publishInHomeStateChangeWithOverride
        @JvmField
        var sOverriddenInHomeState = false

        /**
         * Writes the account id, profile id and comma-joined regions of the current active profile
         * into its local record, marks it active and saves. With no active profile,
         * activeProfileId is "" and that empty id is what gets passed to getOrCreateProfile.
         */
        @JvmStatic
        fun setLastLoggedInProfile() {
            val manager = AppManager.dependencies.profileManager
            val activeProfileId = manager.activeProfileId
            val profileDataManager = LocalProfileDataManager(AppPreferences.getInstance())
            val data = profileDataManager.getOrCreateProfile(activeProfileId)
            data.account_id = manager.activeProfileAccountId
            data.profile_id = activeProfileId
            data.user_regions = manager.userRegions
            data.is_active_profile = true
            profileDataManager.setActiveProfile(data)
            profileDataManager.saveProfiles()
        }
    }

    /**
     * The active profile and the list it was fetched with; loads and clears replace the whole
     * object.
     */
    class ProfilesInfo {
        var activeProfile: Profile? = null
        var profileListResponse: ProfileListResponse? = null
    }

    /**
     * Starting values: UX mode "", in-home true, profile selection false; the scheduler's single
     * thread is named so it can be recognised in thread dumps.
     */
    init {
        mProfilesInfo = AtomicReference(ProfilesInfo())
        changedProfilePublisher = PublishSubject.create()
        mUXModeChangeObservableValue = ObservableField("")
        serialOpScheduler = ExecutorScheduler(
            Executors.newSingleThreadExecutor(NamedThreadFactory("Profile Manager Scheduler")), false, false
        )
        inHomeChangeObservableValue = ObservableField(true)
        mProfileSelectionStatusObservableValue = ObservableField(false)
    }
}
