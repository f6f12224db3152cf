/*
 * Sets up media request parameters and URL templates at startup, then fetches thumbnail templates.
 * execute signals completion first. It builds one MediaRequestParams from build, profile, config
 * and device data and gives that instance to MediaState and the URL builder. It then merges the
 * per-class template fetches with a template-source save. Only when that merge completes does
 * fetchThumbnailTemplates run; it calls createTemplateRequest per media type, and each stored URL
 * goes into shared preferences. If the merge fails, an error dialog appears, and dismissing it
 * runs execute again.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ClientConfigProvider
import com.symerex.client.connect.core.lifecycle.LifecycleTracker as AppStateTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_CLASS
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.AppInfo
import com.symerex.client.connect.core.util.AppInfoUtils
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.RestUtil
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.NetworkUtil
import app.error.ErrorDialog.Builder as ExceptionAlertBuilder
import errorcodes.ErrorCodeBuilder
import app.di2.AppComponent
import app.media3.MediaInitParams as MediaRequestParams
import mediastate.MediaState
import rx.Completable
import rx.Observable
import rx.schedulers.Schedulers
import uithread.UiThreadScheduler
import app.media.MediaUrlBuilder as UrlManager

/**
 * Sequencer task whose collaborators are kept as properties and read again on every run of
 * execute, including reruns started from the error dialog.
 */
class InitMedia(
    context: Context,
    val profileManager: ProfileManager,
    val sharedPrefsManager: SharedPrefsManager,
    val urlManager: UrlManager,
    val deviceInfo: DeviceInfo,
    appInfo: AndroidAppInfo
) : SequencerTask(context) {

    /**
     * Kept as the general AppInfo type; execute and fetchThumbnailTemplates cast it back to
     * AndroidAppInfo, which holds because the constructor only accepts that type and the property
     * is read-only.
     */
    val appInfo: AppInfo = appInfo

    /**
     * Returns false in every state, regardless of what execute has fetched or stored.
     */
    override fun isCompleted(): Boolean {
        return false
    }

    override fun execute() {
        // Completion is signalled before any setup below, scheduled on the UI thread, so it does
        // not depend on the template requests succeeding; onErrorComplete keeps a throw from
        // reaching the subscriber.
        Completable.fromAction { taskComplete() }
            .subscribeOn(UiThreadScheduler.get())
            .onErrorComplete()
            .subscribe()

        val supportedMediaTypes = arrayListOf(SupportedMediaType.LIVE, SupportedMediaType.VOD, SupportedMediaType.RECORDING)
        val restURL = AppManager.dependencies.restUrlProvider.get()
        val secureRestURL = AppManager.dependencies.secureRestUrlProvider.get()
        val restConnector = AppManager.dependencies.defaultConnectorProvider.get()

        // Session id: a digest of the build properties followed by the current time in seconds
        if (AppManager.sessionId == null) {
            // Each property adds the last decimal digit of its length, so a 7-character BRAND adds
            // "7" and a 12-character MODEL adds "2"; this only runs while AppManager.sessionId is
            // null, so reruns of execute keep the same id.
            val buildDigest = "" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10
            // Milliseconds are divided down to whole seconds, so 1234567 ms appends "1234".
            AppManager.sessionId = buildDigest + System.currentTimeMillis() / 1000L
        }
        val sessionId = AppManager.sessionId
        val clientType = AppManager.getClientType()
        val carrier = AppInfoUtils.getCarrier()
        val product = AppInfoUtils.getProduct()
        val version = AppInfoUtils.getVersion()
        val coreServices = restConnector.coreServices
        val profileId = profileManager.activeProfileId
        val applicationId = context.getString(R.string.applicationid)
        val networkType = profileManager.getExtendedProperty("access_network_type")
        // Sent as "in" when the profile reports the user at home, otherwise "out".
        val inOut = if (profileManager.isUserInHome) "in" else "out"
        val drmLMServerURL = secureRestURL.drmLMServerURL31.toExternalForm()
        val drmRMServerURL = restURL.drmRMServerURL.toExternalForm()
        val secureHost = AppInfoUtils.getSecureHost()
        val deviceId = ClientUtils.getDeviceId(context)
        val appName = AppManager.APP_NAME
        val platform = deviceInfo.getPlatform()
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        val model = deviceInfo.getModel()
        val appVersion = (appInfo as AndroidAppInfo).appVersion
        val gaNetworkType = NetworkUtil.getNetworkInfo(context).gaNetworkType.value
        val sessionType = MediaSessionType.MAIN.toString()
        // Width and height in pixels joined by x, e.g. 1920 by 1080 gives "1920x1080".
        val deviceResolution = "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}"
        val supportedFrameRates = deviceInfo.getSupportedFrameRates()
        val currentSessionId = AppStateTracker.getInstance().sessionId
        // The advertising id type is "afai" on FIRE_TV devices and "adid" on every other device
        // type.
        val adIdType = if (AppManager.getDeviceType() == DeviceType.FIRE_TV) "afai" else "adid"

        val requestParams = MediaRequestParams(
            sessionId,
            clientType,
            carrier,
            product,
            version,
            supportedMediaTypes,
            coreServices,
            profileId,
            applicationId,
            networkType,
            inOut,
            drmLMServerURL,
            drmRMServerURL,
            secureHost,
            deviceId,
            appName,
            platform,
            manufacturer,
            model,
            appVersion,
            gaNetworkType,
            sessionType,
            deviceResolution,
            supportedFrameRates,
            currentSessionId,
            adIdType
        )
        // The same instance goes to MediaState and the URL builder before any template request
        // below is created.
        MediaState.requestParams = requestParams
        urlManager.requestParams = requestParams

        val templateRequests = ArrayList<Completable>()
        // One request per media class; a failed fetch falls back to that class's cached templates,
        // so only a failed cache load reaches the merge.
        for (mediaClass in listOf(MEDIA_CLASS.TV, MEDIA_CLASS.VOD, MEDIA_CLASS.RECORDING)) {
            templateRequests.add(
                urlManager.fetchTemplates(mediaClass.toString())
                    .onErrorResumeNext { urlManager.loadCachedTemplates(mediaClass) }
                    .subscribeOn(Schedulers.io())
            )
        }
        // The template source result is saved through the URL builder; an error here is printed
        // and then still propagates, failing the merge.
        templateRequests.add(
            urlManager.templateSource.fetch().toSingle()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { urlManager.saveTemplates(it) }
                .doOnError { it.printStackTrace() }
        )

        // All requests run in parallel on the io scheduler; onTemplatesLoaded runs only after
        // every one completes, and thumbnail templates are fetched only on that same success path.
        Completable.merge(templateRequests)
            .andThen(Completable.fromAction { urlManager.onTemplatesLoaded() })
            .subscribeOn(Schedulers.io())
            .doOnCompleted { fetchThumbnailTemplates(supportedMediaTypes) }
            .subscribe(
                {
                    AppLogger.getInstance().debug("Startup Sequence", "Image Template fetched")
                },
                { e ->
                    AppLogger.getInstance()
                        .error("Startup Sequence", "Error while fetching url templates " + e.message)
                    // When the failure carries a diagnostic code it becomes a NET error code with
                    // the throwable attached; otherwise the dialog gets a null code.
                    val diagnosticCode = RestUtil.diagnosticCode(e)
                    val errorCode = if (diagnosticCode != null) {
                        val codeBuilder = ErrorCodeBuilder("NET")
                        codeBuilder.diagnosticCode = diagnosticCode.toInt()
                        codeBuilder.setThrowable(e)
                        codeBuilder.build()
                    } else {
                        null
                    }
                    val alertBuilder = ExceptionAlertBuilder(e)
                    alertBuilder.setErrorCode(errorCode)
                    // Dismissing the dialog reruns the whole of execute, which signals completion
                    // again and rebuilds the parameters but keeps the existing session id.
                    alertBuilder.dismissAction = { execute() }
                    alertBuilder.show()
                })
    }

    /**
     * Requests thumbnail templates per supported media type with device and app details; the
     * thumbnail-list variant is added only when the use_thumbnail_list config flag is enabled,
     * otherwise that stream stays empty.
     */
    private fun fetchThumbnailTemplates(supportedMediaTypes: List<SupportedMediaType>) {
        val coreAPI = AppManager.dependencies.defaultConnectorProvider.get().coreServices
        val deviceType = AppManager.getDeviceTypeName()
        val androidAppInfo = appInfo as AndroidAppInfo
        val appVersion = androidAppInfo.appVersion
        val locale = androidAppInfo.localeTag
        val firmware = Build.VERSION.RELEASE
        val deviceName = Build.MODEL
        val platform = "android"

        var thumbnailListObservable: Observable<SupportedMediaType> = Observable.empty()

        if (ClientConfigProvider.getConfig().isEnabled("use_thumbnail_list")) {
            thumbnailListObservable = Observable.from(supportedMediaTypes)
                .flatMapCompletable { type ->
                    createTemplateRequest(
                        "thumbnail-list",
                        coreAPI,
                        type,
                        deviceType,
                        appVersion,
                        locale,
                        deviceName,
                        firmware,
                        platform
                    )
                }
        }

        val thumbnailsObservable = Observable.from(supportedMediaTypes)
            .flatMapCompletable { type ->
                createTemplateRequest(
                    "thumbnails",
                    coreAPI,
                    type,
                    deviceType,
                    appVersion,
                    locale,
                    deviceName,
                    firmware,
                    platform
                )
            }

        // No error callback is given; createTemplateRequest already turns each request failure
        // into completion.
        Observable.merge(thumbnailListObservable, thumbnailsObservable)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Returns a Completable that, when subscribed, fetches one template and stores its URL under a
     * key chosen by media type and request type; it completes even if the request fails.
     */
    private fun createTemplateRequest(
        requestType: String,
        coreAPI: CoreAPI,
        type: SupportedMediaType,
        deviceType: String,
        appVersion: String,
        locale: String,
        deviceName: String,
        firmware: String,
        platform: String
    ): Completable {
        // The whole chain is wrapped in fromAction with blockingAwait, so the request runs and
        // waits on whichever thread subscribes, here the io scheduler.
        return coreAPI.getTemplate(
            type.toString(),
            requestType,
            deviceType,
            appVersion,
            null,
            locale,
            deviceName,
            firmware,
            platform,
            "false",
            0,
            "launch_sequence"
        ).doOnSuccess { response ->
            val isThumbnailList = "thumbnail-list" == requestType
            val template = response.template

            // Replace the host tokens of the template with the configured hosts
            val config = ClientConfigProvider.getConfig()
            val liveHost = UrlManager.getHost(config, "LIVEHOST")
            val vodHost = UrlManager.getHost(config, "VODHOST")
            val recordingHost = UrlManager.getHost(config, "RECORDINGHOST")
            val tokenMap = HashMap<String, String>()
            tokenMap["LIVEHOST"] = liveHost
            tokenMap["VODHOST"] = vodHost
            tokenMap["RECORDINGHOST"] = recordingHost
            val replacedTemplate = UrlManager.replaceTemplateUrlTokens(template, tokenMap)

            // The host override is applied to the already token-replaced template, giving the URL
            // that is stored.
            val templateUrl = AppInfoUtils.applyHostOverride.invoke(AppInfoUtils.getHostOverride(), replacedTemplate)
            val editor = sharedPrefsManager.editor
            // Ordinals 0, 1 and 2 pick the live, vod and recording keys, each in a thumbnail-list
            // or thumbnails variant; any other ordinal writes nothing, though apply still runs.
            when (type.ordinal) {
                0 -> editor.putString(if (isThumbnailList) "live_thumbnail_list_template" else "live_thumbnails_template", templateUrl)
                1 -> editor.putString(if (isThumbnailList) "vod_thumbnail_list_template" else "vod_thumbnails_template", templateUrl)
                2 -> editor.putString(if (isThumbnailList) "recording_thumbnail_list_template" else "recording_thumbnails_template", templateUrl)
            }
            editor.apply()
        }.ignoreElement().onErrorComplete().let { done -> Completable.fromAction { done.blockingAwait() } }
    }
}
