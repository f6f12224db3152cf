/*
 * Holds a media init's device, session, DRM-server and ad parameters as one value type with
 * hand-written equality. The secondary constructor maps the InitMedia form's arguments onto the
 * primary one. Equals and hashCode both cover all twenty-five properties, and hashCode also folds
 * in four constants. The read-only aliases at the end rename existing properties and store
 * nothing.
 */
package app.media3

import java.util.ArrayList

/**
 * Every property is a non-null String apart from supportedMediaTypes. In the secondary constructor
 * the names cross over: its version argument becomes appVersion, its appVersion argument becomes
 * appVer, platform becomes userAgent, and a null sessionId becomes an empty sid. Check this
 * mapping before adding a field.
 */
class MediaInitParams(
    val sid: String,
    val deviceType: String,
    val carrier: String,
    val product: String,
    val appVersion: String,
    val supportedMediaTypes: ArrayList<*>,
    val profileId: String,
    val appId: String,
    val antId: String,
    val inHomeStatus: String,
    val lmServer: String,
    val rmServer: String,
    val widevineClientProxyHost: String,
    val deviceId: String,
    val appName: String,
    val userAgent: String,
    val deviceMake: String,
    val deviceModel: String,
    val appVer: String,
    val network: String,
    val sst: String,
    val screenSize: String,
    val devBrand: String,
    val adParamSessionId: String,
    val adParamDeviceType: String
) {

    /**
     * The media init's form (InitMedia): the session id, client type, operator parts, media types,
     * the core services (not kept), profile, app id, access network type, in-home state, DRM
     * servers, secure host, device id, app name, platform (the user agent), make, model, app
     * version, network, session type, screen size, frame rates (not kept), the app session id and
     * the ad id type. The device brand is the build's.
     */
    constructor(
        sessionId: String?, clientType: String, carrier: String, product: String, version: String,
        supportedMediaTypes: ArrayList<*>, coreServices: Any?, profileId: String, applicationId: String,
        networkType: String, inOut: String, drmLMServerURL: String, drmRMServerURL: String, secureHost: String,
        deviceId: String, appName: String, platform: String, manufacturer: String, model: String,
        appVersion: String, gaNetworkType: String, sessionType: String, deviceResolution: String,
        supportedFrameRates: String, currentSessionId: String, adIdType: String
    ) : this(
        sessionId ?: "", clientType, carrier, product, version, supportedMediaTypes, profileId, applicationId,
        networkType, inOut, drmLMServerURL, drmRMServerURL, secureHost, deviceId, appName, platform, manufacturer,
        model, appVersion, gaNetworkType, sessionType, deviceResolution, android.os.Build.BRAND ?: "",
        currentSessionId, adIdType
    )

    /**
     * Compares the properties one by one in declaration order and returns false at the first
     * mismatch. The same instance is equal at once, and null or any other type is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaInitParams) return false

        if (sid != other.sid) return false
        if (deviceType != other.deviceType) return false
        if (carrier != other.carrier) return false
        if (product != other.product) return false
        if (appVersion != other.appVersion) return false
        // ArrayList equality compares elements in order. Its hash also follows the contents, so
        // changing the list after this object is used as a hash key changes its hash.
        if (supportedMediaTypes != other.supportedMediaTypes) return false
        if (profileId != other.profileId) return false
        if (appId != other.appId) return false
        if (antId != other.antId) return false
        if (inHomeStatus != other.inHomeStatus) return false
        if (lmServer != other.lmServer) return false
        if (rmServer != other.rmServer) return false
        if (widevineClientProxyHost != other.widevineClientProxyHost) return false
        if (deviceId != other.deviceId) return false
        if (appName != other.appName) return false
        if (userAgent != other.userAgent) return false
        if (deviceMake != other.deviceMake) return false
        if (deviceModel != other.deviceModel) return false
        if (appVer != other.appVer) return false
        if (network != other.network) return false
        if (sst != other.sst) return false
        if (screenSize != other.screenSize) return false
        if (devBrand != other.devBrand) return false
        if (adParamSessionId != other.adParamSessionId) return false
        if (adParamDeviceType != other.adParamDeviceType) return false

        return true
    }

    /**
     * Folds each property in as 31 times the previous result plus the next hash, in the same order
     * equals checks them, so equal objects always hash alike. The four fixed terms are identical
     * for every instance and never tell two objects apart. Int overflow wraps around.
     */
    override fun hashCode(): Int {
        // For example, sid "a" starts the result at 97, and an empty deviceType (hash 0) then
        // gives 31 × 97 + 0 = 3007.
        var result = sid.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + carrier.hashCode()
        result = 31 * result + product.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + supportedMediaTypes.hashCode()
        // fixed CellCap value
        result = 31 * result + 663151408
        result = 31 * result + profileId.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + antId.hashCode()
        result = 31 * result + inHomeStatus.hashCode()
        // fixed EnableDRM value
        result = 31 * result + 1
        result = 31 * result + lmServer.hashCode()
        result = 31 * result + rmServer.hashCode()
        // fixed EnableLog value
        result = 31 * result + 1
        result = 31 * result + widevineClientProxyHost.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + appName.hashCode()
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + deviceMake.hashCode()
        result = 31 * result + deviceModel.hashCode()
        // fixed VdalGov value
        result = 31 * result - 2076650431
        result = 31 * result + appVer.hashCode()
        result = 31 * result + network.hashCode()
        result = 31 * result + sst.hashCode()
        result = 31 * result + screenSize.hashCode()
        result = 31 * result + devBrand.hashCode()
        result = 31 * result + adParamSessionId.hashCode()
        result = 31 * result + adParamDeviceType.hashCode()
        return result
    }

    /**
     * Prints each property under a capitalised key, except the last four, which keep their
     * property names. CellCap, EnableDRM, EnableLog and VdalGov appear as fixed text, in the same
     * places where hashCode adds constants.
     */
    override fun toString(): String {
        return "MediaInitParams(SID=$sid, DeviceType=$deviceType, Carrier=$carrier, Product=$product, AppVersion=$appVersion, SupportedMediaTypes=$supportedMediaTypes, CellCap=cellcap, ProfileID=$profileId, AppID=$appId, AntID=$antId, InHomeStatus=$inHomeStatus, EnableDRM=true, LMServer=$lmServer, RMServer=$rmServer, EnableLog=true, WidevineClientProxyHost=$widevineClientProxyHost, DeviceId=$deviceId, AppName=$appName, UserAgent=$userAgent, DeviceMake=$deviceMake, DeviceModel=$deviceModel, VdalGov=timeline, AppVer=$appVer, Network=$network, Sst=$sst, screenSize=$screenSize, devBrand=$devBrand, adParamSessionId=$adParamSessionId, adParamDeviceType=$adParamDeviceType)"
    }

    /** The URL builder's names for the user (profile), session, in-home status and app bundle ids. */
    val uid: String
        get() = profileId

    val sessionId: String
        get() = sid

    val inHome: String
        get() = inHomeStatus

    val appBundle: String
        get() = appId

    /** The operator (MVPD) is the carrier; the ad device type and brand go into the ad parameters. */
    val operator: String
        get() = carrier

    /**
     * Reads adParamDeviceType, which the secondary constructor fills from adIdType. It is separate
     * from deviceType, which comes from clientType.
     */
    val tivoPlusDeviceType: String
        get() = adParamDeviceType

    /**
     * Through the secondary constructor this is Build.BRAND, or an empty string when BRAND is
     * null.
     */
    val deviceBrand: String
        get() = devBrand
}
