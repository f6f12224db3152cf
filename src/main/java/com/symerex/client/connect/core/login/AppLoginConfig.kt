/*
 * Builds the authentication and login controllers and the reactive login and logout sequences they
 * run. The login sequence runs startup checks, fetches profiles, switches profile tokens and
 * finishes login. The logout sequence releases media, deregisters the device, resets cached
 * session state and clears loaded profiles. Most sequences are wrapped in CompletableDefer, so the
 * profile ids, login state and switching flag are read only when a subscriber reaches that step. A
 * switch between profiles skips device deregistration and the location, recording and EPG
 * preference resets that a full logout performs.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.symerex.client.auth.AuthConfig
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.ErrorWrapperConverter
import com.symerex.client.auth.IdmPlugin
import com.symerex.client.auth.LogProvider
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceSession
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.sequencer.task.SequenceStep
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.task.TaskSequence as TaskGroup
import com.symerex.client.connect.core.sequencer.tasks.DeviceDeregistration as DeviceDeregistrationTask
import com.symerex.client.connect.core.sequencer.tasks.LocationDetectionTask
import com.symerex.client.connect.core.sequencer.tasks.PermissionsCheckTask
import com.symerex.client.connect.core.sequencer.tasks.VendingCleanupTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.BuildInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.PermissionFlow
import com.symerex.client.rest.ResponseBodyMatcher
import com.symerex.client.util.JsonArrayIterator
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import com.symerex.platform.identity.dto.ErrorWrapper

import app.guide.AppUtils

import app.di2.AppComponent as DependencyGraph
import app.di2.DependencyProvider

import app.dispatch4.Handlers

import app.disk.LocalizedStrings

import app.media.session3.MediaSessionFactory

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import io.reactivex.rxjava3.internal.operators.completable.CompletableDefer
import io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction
import io.reactivex.rxjava3.internal.operators.completable.CompletableHide
import io.reactivex.rxjava3.schedulers.Schedulers

import org.json.JSONObject

// App-specific login configuration: creates [AuthController] and [LoginController] with connect deps.

private val tempMobiLogSupplier: Unit = run {
    // Runs once, when this file's top-level members are first used, and routes every log level
    // from the auth library to AppLogger.
    AuthController.logger = object : LogProvider {
        override val log = object : LogProvider.Logger {
            override fun d(tag: String, msg: String) {
                AppLogger.getInstance().debug(tag, msg)
            }

            override fun e(tag: String, msg: String) {
                AppLogger.getInstance().error(tag, msg)
            }

            override fun i(tag: String, msg: String) {
                AppLogger.getInstance().info(tag, msg)
            }

            override fun v(tag: String, msg: String) {
                AppLogger.getInstance().verbose(tag, msg)
            }

            fun w(tag: String, msg: String) {
                AppLogger.getInstance().warn(tag, msg)
            }
        }
    }
}

/**
 * Reads the "logout_on_errors" array from the client config on every call and returns true when
 * the converted error matches any entry in it.
 */
private fun authErrorUnrecoverable(errorWrapper: ErrorWrapper): Boolean {
    val logoutOnErrorsJson = AppManager.dependencyProvider.getClientConfig().getJsonArray("logout_on_errors")
    val logoutOnErrors = ArrayList<JSONObject>()
    val iterator = JsonArrayIterator(logoutOnErrorsJson)
    while (iterator.hasNext()) {
        val item = iterator.next()
        // Entries that are not JSON objects, such as plain strings or numbers, are dropped and
        // never take part in matching.
        if (item is JSONObject) {
            logoutOnErrors.add(item)
        }
    }
    val unrecoverableErrors = ResponseBodyMatcher(
        logoutOnErrors,
        object : ResponseBodyMatcher.Logger {
            override fun e(tag: String, message: String) {
                AppLogger.getInstance().error(tag, message)
            }
        },
    )
    // A non-null match result means that at least one configured entry fits the error.
    return null != unrecoverableErrors.match(ErrorWrapperConverter.convert(errorWrapper))
}

/**
 * The REST connector, secure host, error check and active profile id are passed as functions, so
 * AuthConfig gets current values whenever it calls them.
 */
fun createAuthController(
    context: Context,
    profileManager: ProfileManager,
    idmPluginProvider: () -> IdmPlugin,
): AuthController {
    // The flag is copied into the config here, so a later change to it does not reach a controller
    // that already exists.
    val multiProfileEnabled = FeatureFlags.enableProfileSelection
    val authConfig = AuthConfig(
        context,
        idmPluginProvider,
        { AppManager.dependencies.getRestConnectorWithRetries() },
        BuildInfo::getSecureHost,
        ::authErrorUnrecoverable,
        { profileManager.activeProfileId },
        multiProfileEnabled,
    )
    return AuthController(authConfig)
}

fun createLoginController(
    authController: AuthController,
    profileManager: ProfileManager,
    vendingManager: VendingManager,
    deviceManager: DeviceSession,
    clientDictionary: LocalizedStrings,
    userCredentialsPrompter: () -> AuthenticationInfo,
): LoginController {
    // The logout getter needs the controller that is still being constructed. The lambda reads
    // `login` only when it is invoked, which is after the assignment below; an earlier call would
    // throw UninitializedPropertyAccessException.
    lateinit var login: LoginController
    val controller = LoginController(
        authController,
        userCredentialsPrompter = userCredentialsPrompter,
        loginSequenceGetter = { switchedToProfileId ->
            getLoginSequence(AppManager.appContext!!, authController, profileManager, switchedToProfileId)
        },
        logoutSequenceGetter = {
            getLogoutSequence(
                AppManager.appContext!!,
                login,
                profileManager,
                vendingManager,
                deviceManager,
                clientDictionary,
            )
        },
    )
    login = controller
    return controller
}

/**
 * The chain is built again for each subscription, so the profile id, flags and dependencies are
 * read when login actually starts.
 */
private fun getLoginSequence(
    context: Context,
    authController: AuthController,
    profileManager: ProfileManager,
    switchedToProfileId: String?,
): Completable {
    val loginSequenceSupplier = Supplier<CompletableSource> {
        buildLoginSequence(switchedToProfileId, context, profileManager, authController)
    }
    return CompletableDefer(loginSequenceSupplier)
}

/**
 * The switch runs eagerly when this function is called. Example: active "A" and last "B" call
 * switchProfiles("A","B"). On success the profiles for "B" are loaded; on failure the result is an
 * error. If the last id is empty or equals the active id, the result completes at once.
 */
fun getProfileSwitchSequence(
    profileManager: ProfileManager,
    authController: AuthController,
): CompletableSource {
    val profileSwitch: Completable
    val lastActiveProfileId = profileManager.lastActiveProfileId
    if (lastActiveProfileId.isNotEmpty() && profileManager.activeProfileId != profileManager.lastActiveProfileId) {
        val activeProfileId = profileManager.activeProfileId
        val targetProfileId = profileManager.lastActiveProfileId
        val switchResult = authController.switchProfiles(activeProfileId, targetProfileId)
        if (switchResult.isSuccessful) {
            profileSwitch = profileManager.loadProfilesCompletable(targetProfileId)
        } else {
            val error = switchResult.error
            // Falls back to a generic error when the failed result carries none.
            profileSwitch = Completable.error(error ?: UnknownError("could not switch profile token"))
        }
    } else {
        profileSwitch = CompletableEmpty.INSTANCE
    }
    return profileSwitch
}

/**
 * The logout chain is deferred so that switchingProfiles and the login state are read when logout
 * is subscribed.
 */
private fun getLogoutSequence(
    context: Context,
    loginController: LoginController,
    profileManager: ProfileManager,
    vendingManager: VendingManager,
    deviceManager: DeviceSession,
    clientDictionary: LocalizedStrings,
): Completable {
    val logoutSequenceSupplier = Supplier<CompletableSource> {
        buildLogoutSequence(
            loginController,
            context,
            deviceManager,
            profileManager,
            vendingManager,
            clientDictionary,
        )
    }
    return CompletableDefer(logoutSequenceSupplier)
}

/**
 * Media is released first, on the io scheduler. The concatenated steps then run one after another,
 * each starting only when the previous one completes, and the first error stops the rest. Later
 * steps run on the thread where the preceding step completed unless they switch scheduler.
 */
private fun buildLogoutSequence(
    loginController: LoginController,
    context: Context,
    deviceManager: DeviceSession,
    profileManager: ProfileManager,
    vendingManager: VendingManager,
    clientDictionary: LocalizedStrings,
): CompletableSource {
    val releaseMedia = MediaSessionFactory.releaseAll().subscribeOn(Schedulers.io())
    // Serves as the first concatenated step, so its completion or error decides whether the rest
    // of the logout runs.
    val onSubscribe = Handlers(29)
    val create = CompletableCreate(onSubscribe)
    // When profiles are being switched, the device stays registered and this step completes
    // immediately.
    val deregistration: Completable =
        if (loginController.switchingProfiles) CompletableEmpty.INSTANCE else deRegisterDevice(
            context,
            deviceManager,
            loginController.authController,
            profileManager,
        )
    val cleanup = logoutCleanupActions(context, loginController)
    val dependencies = AppManager.dependencyProvider
    // The cast and lookup happen inside the action, so a failure there becomes an error of the
    // chain rather than of this build call.
    val pollingStop = stopPolling(dependencies)
    val vendingCleanupTask = VendingCleanupTask(vendingManager, clientDictionary, context)
    val vendingCleanupCompletable = AppUtils(27).createCompletable(vendingCleanupTask)
    // CompletableHide hides the source's identity from downstream operators.
    val vendingCleanup = CompletableHide(vendingCleanupCompletable)
    val clearProfiles = Action { clearLoadedProfilesStep(profileManager) }
    return releaseMedia.andThen(
        Completable.concat(
            arrayOf(
                create,
                deregistration,
                cleanup,
                pollingStop,
                vendingCleanup,
                CompletableFromAction(clearProfiles),
            ).toList(),
        ),
    )
}

private fun stopPolling(provider: DependencyProvider): Completable {
    val stopPollingAction = Action {
        (provider as DependencyGraph).component.pollingServiceProvider.get().stopPolling()
    }
    return CompletableFromAction(stopPollingAction)
}

/**
 * Deferring means the active profile and login state are checked only when the concatenation
 * reaches this step, after the steps before it have run.
 */
private fun deRegisterDevice(
    context: Context,
    deviceManager: DeviceSession,
    authController: AuthController,
    profileManager: ProfileManager,
): Completable {
    val deregistrationSupplier = Supplier<CompletableSource> {
        deRegisterDeviceSequence(profileManager, authController, deviceManager, context)
    }
    return CompletableDefer(deregistrationSupplier)
}

private fun deRegisterDeviceSequence(
    profileManager: ProfileManager,
    authController: AuthController,
    deviceManager: DeviceSession,
    context: Context,
): CompletableSource {
    val deregistration: Completable
    val activeProfileId = profileManager.activeProfileId
    // Example: an empty active profile id, or a controller that is no longer logged in, makes
    // deregistration a no-op.
    if (StringUtils.isEmpty(activeProfileId) || !authController.isLoggedIn()) {
        deregistration = CompletableEmpty.INSTANCE
    } else {
        // The admin profile is made active first, the Single's value is discarded, and only then
        // does the deregistration task run.
        val adminProfileActivation = Completable.fromSingle(profileManager.setAdminProfileActiveSingle(true))
        val activateAdminProfile: Completable = CompletableHide(adminProfileActivation)
        val deregistrationTask = DeviceDeregistrationTask(deviceManager, context)
        val deregisterCompletable = AppUtils(27).createCompletable(deregistrationTask)
        deregistration = activateAdminProfile.andThen(CompletableHide(deregisterCompletable))
    }
    return deregistration
}

private fun clearLoadedProfilesStep(profileManager: ProfileManager) {
    profileManager.clearLoadedProfiles()
}

private fun initAndFetchProfilesTaskCompletable(
    context: Context,
    profileManager: ProfileManager,
    switchedToProfileId: String?,
): Completable {
    // Each subscription creates and runs a new task.
    val onSubscribe = CompletableOnSubscribe { emitter ->
        initAndFetchProfilesInternal(profileManager, context, switchedToProfileId, emitter)
    }
    return CompletableCreate(onSubscribe)
}

private fun initAndFetchProfilesInternal(
    profileManager: ProfileManager,
    context: Context,
    switchedToProfileId: String?,
    emitter: CompletableEmitter,
) {
    val task = ProfileManager.InitAndFetchProfilesTask(profileManager, context, switchedToProfileId)
    // The listener is attached before execute, so callbacks fired during execution still reach the
    // emitter.
    task.setListener(object : SequencerTask.Listener {
        override fun onCompleted() {
            emitter.onComplete()
        }

        override fun onError(ex: Throwable) {
            emitter.onError(ex)
        }
    })
    task.execute()
}

/**
 * Login order is: startup checks, init and fetch profiles, profile token switch, the built login
 * steps, then clearing the last-logged-in marker. Any error ends the sequence before the later
 * steps run.
 */
internal fun buildLoginSequence(
    switchedToProfileId: String?,
    context: Context,
    profileManager: ProfileManager,
    authController: AuthController,
): CompletableSource {
    // Permission and location checks only run when no profile switch is requested
    val startupTasks: Completable
    if (StringUtils.isNotEmpty(switchedToProfileId)) {
        startupTasks = CompletableEmpty.INSTANCE
    } else {
        val dependencies = AppManager.dependencyProvider
        val taskFactory = AppUtils(27)
        val steps = ArrayList<SequenceStep>()
        val permissionsCheckTask = PermissionsCheckTask(context, PermissionFlow.getInstance())
        val locationDetectionManager = dependencies.component.locationDetectionManagerProvider.get()
        val locationSettings = dependencies.getLocationSettings()
        val tasks = listOf(
            permissionsCheckTask,
            LocationDetectionTask(context, locationDetectionManager, locationSettings),
        )
        // Both checks go into a single grouped step, so the steps list holds exactly one entry.
        steps.add(TaskGroup(tasks, taskFactory))
        // The steps are mapped to completables and concatenated in list order.
        startupTasks = Completable.concat(ArrayList(steps).map { it.asCompletable() })
    }
    val loginSequence = startupTasks
        .andThen(
            initAndFetchProfilesTaskCompletable(
                context,
                profileManager,
                switchedToProfileId,
            ),
        )
        .andThen(
            CompletableDefer(
                Supplier<CompletableSource> { getProfileSwitchSequence(profileManager, authController) },
            ),
        )
        .andThen(Completable.fromSingle(LoginSequenceBuilder().enableBackgroundVending(FeatureFlags.enableBackgroundVending).build(context)))
        .andThen(CompletableFromAction(Action { clearLastLoggedIn(profileManager) }))
    return loginSequence
}

private fun logoutCleanupActions(context: Context, loginController: LoginController): Completable {
    val cleanupAction = Action { runLogoutCleanup(loginController, context) }
    return CompletableFromAction(cleanupAction)
}

/**
 * Resets session-scoped state on every logout. Location tracking, recording caches and EPG
 * preferences are reset only on a full logout and kept during a profile switch.
 */
private fun runLogoutCleanup(loginController: LoginController, context: Context) {
    val dependencies = AppManager.dependencyProvider
    if (!loginController.switchingProfiles) {
        LocationDetectionManager.resetLocationSubscription()
        LocationDetectionManager.unregisterGpsReceiver()
        dependencies.getIpLocationManager()
        AppLogger.getInstance().debug("IpLocationManager", "Stop DMA Polling")
    }
    val profileRepository = dependencies.getProfileRepository()
    profileRepository.clear()
    AppLogger.getInstance().info("PrefsModelProxy", "Switch to anonymous personalization model.")
    // After clearing, the repository is pointed at its empty model so that later reads see
    // anonymous data.
    profileRepository.delegate = profileRepository.emptyModel
    dependencies.getSessionState().reset()
    if (FeatureFlags.isUiRefreshEnabled()) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))
    }
    if (!loginController.switchingProfiles) {
        RecordingManager.recordingsCache.clear()
        RecordingManager.recordingsLoaded = false
        RecordingManager.quotaLoaded = false
    }
    val component = dependencies.component
    component.dataCacheProvider.get().clear()
    val refreshPolicyHandler = component.refreshPolicyHandlerProvider.get()
    // The refresh time, the stored episode-update timestamp and the pending flag are all reset,
    // and a fresh policy is created.
    refreshPolicyHandler.lastRefreshTime = 0L
    val preferencesEditor = AppPreferences.getInstance().editor
    preferencesEditor.putLong("scheduled_episodes_update_timestamp", 0L)
    preferencesEditor.apply()
    refreshPolicyHandler.policy = refreshPolicyHandler.policyFactory.create()
    refreshPolicyHandler.pendingRefresh = false
    component.sessionMonitorProvider.get().disable()
    val echoIpChecker = component.echoIpCheckerProvider.get()
    // The guard cancels the scheduled task and logs only once; if the checker is already disabled,
    // nothing happens.
    if (echoIpChecker.enabled) {
        echoIpChecker.scheduler.cancel(echoIpChecker.task)
        AppLogger.getInstance().info("EchoIPChecker", "EchoIPChecker disabled")
        echoIpChecker.enabled = false
    }
    val epgStateHolder = EpgStateHolder.getInstance()
    // The previous value is captured so listeners are notified only on an active-to-inactive
    // change, not when the state was already inactive.
    val wasActive = epgStateHolder.active
    epgStateHolder.active = false
    if (wasActive) {
        for (listener in epgStateHolder.listeners) {
            listener.onStateChanged()
        }
    }
    // Only a full logout drops the stored EPG mode and first visible channel, so both survive a
    // profile switch.
    if (!loginController.switchingProfiles) {
        val appPreferences = dependencies.getAppPreferences()
        appPreferences.editor.remove("pref_epg_mode_enabled").commit()
        appPreferences.editor.remove("pref_first_visible_channel_id").commit()
    }
}

/**
 * Runs as the last login step and clears the last-logged-in profile on the manager instance before
 * calling the static setter.
 */
private fun clearLastLoggedIn(profileManager: ProfileManager) {
    profileManager.clearLastLoggedInProfile()
    ProfileManager.setLastLoggedInProfile()
}
