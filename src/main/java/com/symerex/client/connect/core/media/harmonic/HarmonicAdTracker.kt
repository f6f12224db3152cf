package com.symerex.client.connect.core.media.harmonic

import android.net.Uri

import app.adtracking.model.ErrorDetail
import app.errors2.RequestTag
import app.resources.LogHelper

import com.symerex.client.rest.MobiRestConnector
import com.dalvivel.clientsideadtracking.OkHttpService
import com.dalvivel.clientsideadtracking.tracking.AdMetadataTracker
import com.dalvivel.clientsideadtracking.tracking.client.PMMClient
import com.dalvivel.clientsideadtracking.tracking.model.Tracking
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.rest.LoggingHeadersInterceptor
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.StringUtils
import com.symerex.client.util.rxSingle

import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.URL

/**
 * Wrapper for the Harmonic client-side ad tracking SDK - resolves the tracking URLs and reports SDK errors
 * as [ErrorEvent]s.
 */
class HarmonicAdTracker(
    tagSuffix: String,
    // Error reporting via media session type
    val mediaSessionType: MediaSessionType,
    val serviceName: String
) {
    val logTag = "HAT_$tagSuffix"
    /**
     * Set by prepare() (cleared by the session's stop); true only when the metadata URL, manifest URL and session ID
     * are all non-blank.
     */
    var prepared = false
    var started = false
    var startTimeMs = 0L
    var metadataUrl = ""
    private var manifestUrl = ""
    var sessionId = ""
    var pendingError = ""
    var adMetadataTracker: AdMetadataTracker? = null
    private val lock = object {}
    // Stetho is added on debug builds or when enabled by the resource flag
    val okHttpService by lazy {
        // This is built on the first call to prepare or updateMetadataUrl, so the debug and Stetho
        // flags are read then, not when the tracker is constructed.
        OkHttpService(
            1,
            listOf(LoggingHeadersInterceptor()),
            listOfNotNull(MobiRestConnector.getStethoInterceptor())
        )
    }

    internal var trackingClient: PMMClient? = null
    private set

    /**
     * Resolves the metadata URL, manifest URL and session ID from the SDK init response for
     * [originalManifestUrl], relative to that URL.
     *
     * @param originalManifestUrl original URL to the manifest.
     *
     * @return A single emitting the manifest URL.
     */
    fun prepare(originalManifestUrl: String): SingleCreate<String> = rxSingle {

        // The second element holds the error details that reportSdkInitError receives when
        // preparation fails.
        val initPair = okHttpService.a(originalManifestUrl)

        // Generate clientToServerTrackingServiceUrl from InitResponse
        val initResponse = initPair?.first
        initResponse?.let {
            val manifestUrlFromInitResponse = it.manifestUrl
            val trackingUrlFromInitResponse = it.trackingUrl
            val selectedUrl = URL(originalManifestUrl)
            try {
                metadataUrl = URL(selectedUrl, trackingUrlFromInitResponse).toString()
                manifestUrl =
                    URL(selectedUrl, manifestUrlFromInitResponse).toString()
                // A manifest URL without a sessid parameter yields an empty ID, which fails the
                // blank check below.
                sessionId = Uri.parse(manifestUrl).getQueryParameter("sessid").orEmpty()
            } catch (e: Exception) {
                AppLogger.instance.error(
                    logTag, "Error constructing metadataUrl/manifestUrl from originalUrl '" +
                            "$originalManifestUrl" + "' and trackingUrl in initResponse '" +
                            trackingUrlFromInitResponse + "' and manifestUrl in initResponse '" +
                            manifestUrlFromInitResponse + "': ${e.message}"
                )
                // All three are cleared together so that a partial resolution cannot leave
                // prepared true.
                metadataUrl = ""
                manifestUrl = ""
                sessionId = ""
            }


        }

        // If any of the three is blank, the SDK init error is reported with whatever details the
        // SDK returned.
        if (metadataUrl.isNotBlank() && manifestUrl.isNotBlank() && sessionId.isNotBlank()) {
            prepared = true
            AppLogger.instance.debug(
                logTag,
                "Extracted metadata URL: $metadataUrl and manifest URL: $manifestUrl and session ID: $sessionId"
            )
        } else {
            prepared = false
            AppLogger.instance.error(
                logTag,
                "Failed to prepare: metadata/manifest URL or session ID is blank."
            )
            reportSdkInitError(initPair?.second)
        }
        // This is emitted even when preparation failed, so it can be blank. Read prepared to tell
        // success from failure.
        manifestUrl
    }


    /**
     * Report Trigger event for Client Tracking Beacons
     */
    private val beaconFiredListener = object {
        // The session type picks the sequence: 341, 441, 541 or 641. An empty error list is
        // reported with the detail "NA".
        fun onBeaconFailed(event: Tracking, error: List<ErrorDetail>) {
            val sequence = when (mediaSessionType) {
                MediaSessionType.VOD -> VOD_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE
                MediaSessionType.Linear -> LINEAR_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE
                MediaSessionType.Clips -> CLIPS_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE
                MediaSessionType.Catchup -> CATCHUP_SERVER_TO_CLIENT_TRIGGER_ERROR_CODE
                // A player slot (MAIN, PIP, ...): Harmonic tracks live channels, so the linear code.
                else -> LINEAR_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE
            }
            val tag = RequestTag(
                ERROR_CATEGORY
            ).apply { this.sequence = sequence }

            // RequestTag : Set the httpStatus from the error detail

            val errorDetail = if (error.isNotEmpty()) {
                // Only the first detail's code becomes httpStatus, and only when it is positive.
                // All details still appear in the joined message.
                val responseCode = error.first().code
                if (responseCode > 0) {
                    tag.httpStatus = responseCode
                }
                error.joinToString { "ResponseCode-${it.code}::Message-${it.message}::Url-${it.url}" }
            } else {
                "NA"
            }
            val errorCode = tag.buildKey()

            AppLogger.instance.logEvent(
                ErrorEvent(
                    DESCRIPTION_BEACON_TRIGGER,
                    errorDetail,
                    DESCRIPTION_SDK_ERROR,
                    errorCode,
                    AppLogger.instance.contentInfo,
                    serviceName
                )
            )
        }

    }

    companion object {

        private const val ERROR_CATEGORY = "HMS"
        private const val DESCRIPTION_BEACON_TRIGGER = "Harmonic SDK Beacon Trigger Error"
        private const val DESCRIPTION_PROGRAM_REFRESH = "Harmonic SDK Program Refresh Error"
        private const val DESCRIPTION_SDK_INIT = "Harmonic SDK Init Error"
        private const val DESCRIPTION_SDK_ERROR = "Harmonic SDK Error"
        /**
         * In each code, the hundreds digit gives the session type (3 VOD, 4 Linear, 5 Clips, 6
         * Catchup) and the last two digits give the event (01 init, 02 metadata refresh, 41 beacon
         * trigger). For example, a Clips refresh error is 502.
         */
        private const val VOD_SERVER_TO_CLIENT_INIT_ERROR_CODE = 301
        private const val LINEAR_SERVER_TO_CLIENT_INIT_ERROR_CODE = 401
        private const val CLIPS_SERVER_TO_CLIENT_INIT_ERROR_CODE = 501
        private const val CATCHUP_SERVER_TO_CLIENT_INIT_ERROR_CODE = 601
        private const val VOD_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE = 302
        private const val LINEAR_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE = 402
        private const val CLIPS_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE = 502
        private const val CATCHUP_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE = 602
        private const val VOD_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE = 341
        private const val LINEAR_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE = 441
        private const val CLIPS_SERVER_TO_CLIENT_BEACON_TRIGGER_ERROR_CODE = 541
        private const val CATCHUP_SERVER_TO_CLIENT_TRIGGER_ERROR_CODE = 641


        /**
         * Report Refresh Metadata for Client Tracking Beacons
         */
        private fun reportProgramRefreshError(
            adTracker: HarmonicAdTracker,
            response: ErrorDetail
        ) {
            // This lives in the companion object, so the session type and service name come from
            // the tracker passed in.
            val sequence = when (adTracker.mediaSessionType) {
                MediaSessionType.VOD -> VOD_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE
                MediaSessionType.Linear -> LINEAR_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE
                MediaSessionType.Clips -> CLIPS_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE
                MediaSessionType.Catchup -> CATCHUP_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE
                // A player slot (MAIN, PIP, ...): Harmonic tracks live channels, so the linear code.
                else -> LINEAR_SERVER_TO_CLIENT_PROGRAM_METADATA_REFRESH_CODE
            }
            val tag = RequestTag(
                ERROR_CATEGORY
            ).apply { this.sequence = sequence }

            // RequestTag : Set the httpStatus from the error detail

            val errorDetail = if (StringUtils.isNotNull(response)) {
                val responseCode = response.code
                if (responseCode > 0) {
                    tag.httpStatus = responseCode
                }
                "${response.message}::Url-${response.url}"
            } else {
                "NA"
            }
            val errorCode = tag.buildKey()

            AppLogger.instance.logEvent(
                ErrorEvent(
                    DESCRIPTION_PROGRAM_REFRESH,
                    errorDetail,
                    DESCRIPTION_SDK_ERROR,
                    errorCode,
                    AppLogger.instance.contentInfo,
                    adTracker.serviceName
                )
            )
        }

    }

    /** Reports a failed preparation of the tracker (alert.ActionDispatcher kind 2) as an SDK init error. */
    fun reportErrors(errors: List<ErrorDetail>) = reportSdkInitError(errors)

    private fun reportSdkInitError(responseArray: List<ErrorDetail>?) {
        val sequence = when (mediaSessionType) {
            MediaSessionType.VOD -> VOD_SERVER_TO_CLIENT_INIT_ERROR_CODE
            MediaSessionType.Linear -> LINEAR_SERVER_TO_CLIENT_INIT_ERROR_CODE
            MediaSessionType.Clips -> CLIPS_SERVER_TO_CLIENT_INIT_ERROR_CODE
            MediaSessionType.Catchup -> CATCHUP_SERVER_TO_CLIENT_INIT_ERROR_CODE
            // A player slot (MAIN, PIP, ...): Harmonic tracks live channels, so the linear code.
            else -> LINEAR_SERVER_TO_CLIENT_INIT_ERROR_CODE
        }
        val tag = RequestTag(
            ERROR_CATEGORY
        ).apply { this.sequence = sequence }

        // RequestTag : Set the httpStatus from the error detail

        val errorDetails = responseArray?.takeIf { it.isNotEmpty() }
        val errorDetail = if (errorDetails != null) {
            // The -1 fallback is non-positive, so httpStatus stays unset.
            val responseCode = errorDetails.firstOrNull()?.code ?: -1
            if (responseCode > 0) {
                tag.httpStatus = responseCode
            }
            errorDetails.joinToString { "ResponseCode-${it.code}::Message-${it.message}::Url-${it.url}" }
        } else {
            "NA"
        }
        val errorCode = tag.buildKey()

        AppLogger.instance.logEvent(
            ErrorEvent(
                DESCRIPTION_SDK_INIT,
                errorDetail,
                DESCRIPTION_SDK_ERROR,
                errorCode,
                AppLogger.instance.contentInfo,
                serviceName
            )
        )
    }


    /**
     * Requests [originalManifestUrl] in the background through the SDK's HTTP service and reports
     * a program refresh error if the request fails or returns one.
     *
     * @param originalManifestUrl original URL to the manifest.
     *
     */
    fun updateMetadataUrl(originalManifestUrl: String) {
        // This returns at once and runs on the io scheduler. The outcome is only logged or
        // reported, never returned to the caller.
        rxSingle {
            try {
                val response = okHttpService.b(originalManifestUrl)
                // Error Monitoring
                response.second?.let {
                    reportProgramRefreshError(this@HarmonicAdTracker, it)
                }
                // True means the request completed, even when it came back with a refresh error
                // that was reported above.
                true
            } catch (e: Exception) {
                AppLogger.instance.error(logTag, "Updating Manifest URL: ${e.message}")
                val errorMessage =
                    "GET::${e::class.java}:: ${e.message ?: "GET::Unknown error"}"
                // The -1 code keeps httpStatus unset, and the original manifest URL is reported as
                // the failing URL.
                reportProgramRefreshError(this@HarmonicAdTracker, ErrorDetail(-1, errorMessage, originalManifestUrl))
                false
            }
        }.subscribeOn(Schedulers.io())
            .subscribe({ isSuccess ->
                AppLogger.instance.debug(logTag, "Updated Manifest Url $isSuccess")
            }, { er ->
                AppLogger.instance.error(logTag, "Updating Manifest URL: ${er.message}")
                // This catches errors that escape the try block and reports them in the same
                // format as a caught exception.
                val errorMessage =
                    "GET::${er::class.java}:: ${er.message ?: "GET::Unknown error"}"
                reportProgramRefreshError(this@HarmonicAdTracker, ErrorDetail(-1, errorMessage, originalManifestUrl))
            })
    }

    /** The tag of this tracker's log lines, under the name the session reads it by. */
    val tag: String
        get() = logTag

    /** Whether metadata tracking runs (set when the session starts it). */
    var active: Boolean
        get() = started
        set(value) {
            started = value
        }

    /** The SDK's metadata tracker while tracking runs. */
    var metadataTracker: AdMetadataTracker?
        get() = adMetadataTracker
        set(value) {
            adMetadataTracker = value
        }

    /** The SDK's beacon client while tracking runs. */
    internal var pmmClient: PMMClient?
        get() = trackingClient
        set(value) {
            trackingClient = value
        }

    /** When the last metadata fetch error event was sent, in seconds (the metadata loader throttles them). */
    var lastRefreshTime = 0L

    /** What the SDK's metadata loader reports its fetch errors through: this tracker. */
    inner class TrackerRef {
        val owner: HarmonicAdTracker
            get() = this@HarmonicAdTracker
    }

    /** What the SDK's beacon client reports to: failed beacons become this tracker's error events. */
    inner class BeaconListener {
        val tracker: HarmonicAdTracker
            get() = this@HarmonicAdTracker

        fun onBeaconErrors(event: Tracking, errors: List<ErrorDetail>) = beaconFiredListener.onBeaconFailed(event, errors)
    }

    /** Handed to the metadata loader while tracking runs. */
    val trackingListener = TrackerRef()

    /** Handed to the beacon client while tracking runs. */
    val clientListener = BeaconListener()
}
