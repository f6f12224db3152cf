package com.symerex.client.connect.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import rx.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.Callable

/**
 * advertisingId stays empty until setAdvertisingInfo sets it.
 */
class AndroidAppInfo(val ctx: Context) : AppInfo {
    override var advertisingId: String = ""
        private set
    override var isAdTrackingLimited: Boolean = false
        private set

    override val versionName: String
        get() {
            var result: String
            try {
                val packageManager = ctx.packageManager
                val packageInfo = packageManager.getPackageInfo(ctx.packageName, 0)
                result = packageInfo.versionName
                result = result.trim()
            }
            catch (e: PackageManager.NameNotFoundException) {
                // A missing package gives an empty version instead of an exception.
                result = ""
            }
            return result
        }

    override val localeTag: String
        get() {
            val locale = locale
            // For example "en-US"; a locale with no country gives "en-".
            return locale.language + "-" + locale.country
        }

    override val locale: Locale
        get() = ctx.resources.configuration.locale

    override fun setAdvertisingInfo() {
        // Check if advertisingId is limited
        isAdTrackingLimited = Settings.Secure.getInt(ctx.contentResolver, "limit_ad_tracking", 0) != 0

        // Get advertisingId
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            try {
                // Fire TV reads the id from the "advertising_id" secure setting instead of Play
                // services.
                advertisingId = Settings.Secure.getString(ctx.contentResolver, "advertising_id")
            }
            catch (e: Settings.SettingNotFoundException) {
                AppLogger.getInstance().error(TAG, "Exception while getting AdvertisingIdInfo - " + e.message)
            }

        }
        else {
            // The lookup runs on the io scheduler, so advertisingId is set only after this method
            // returns.
            val s = rx.Observable.fromCallable(Callable { AdvertisingIdClient.getAdvertisingIdInfo(ctx) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            // Failures are ignored, so advertisingId keeps its previous value.
            s.subscribe({ info -> advertisingId = info.id ?: advertisingId }, { })
        }
    }

    /** The device's id (DeviceUtils), which media and ad requests carry. */
    val deviceId: String
        get() = com.symerex.client.util.DeviceUtils.getDeviceId(ctx)

    /** The app's version ([versionName]), as the media init reports it. */
    val appVersion: String
        get() = versionName

    /** The device's language code, e.g. "en". */
    fun getDeviceLanguage(): String = locale.language

    companion object {
        private const val TAG = "AndroidAppInfo"
    }

    /** The device's two-letter language code (e.g. "en"), as the aggregator screens are asked with it. */
    val language2: String
        get() = locale.language

    /** The device's id ([deviceId]), as the aggregator screens are asked with it. */
    val cachedValue: String
        get() = deviceId
}
