package app.resources

import android.content.Context
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.util.StringUtils
import settings.SettingsStore

/**
 * Resolves configuration keys from string resource ids and appends set values to a report.
 */
object LogHelper {
    /**
     * Both context and keyChecker must be assigned before any check call while isDisabled is
     * false. Reading an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    lateinit var keyChecker: SettingsStore

    /**
     * When true, every check method returns before touching context or keyChecker.
     */
    @JvmStatic
    var isDisabled: Boolean = false

    object ResumeFlags {
        @JvmStatic
        val isReady: Boolean
            get() {
                // While disabled, this reports ready without resolving any string.
                if (LogHelper.isDisabled)
                    return true
                LogHelper.checkString(2132018663)
                return false
            }

        @JvmStatic
        fun checkDisabled(): Boolean? {
            // isReady is read only when not disabled, so its own string is resolved first.
            if (!LogHelper.isDisabled && isReady) {
                LogHelper.checkString(2132018664)
                return null
            }
            return false
        }
    }

    object FlagReader {
        @JvmStatic
        val isEnabled: Boolean
            get() {
                if (LogHelper.isDisabled) return false
                LogHelper.checkString(2132018516)
                return true.equals(null)
            }

        @JvmStatic
        val isActive: Boolean
            get() {
                if (!isEnabled) return false
                LogHelper.checkString(2132018517)
                return true.equals(null)
            }
    }

    object StringLoader {
        @JvmStatic
        fun load() {
            if (LogHelper.isDisabled) return
            LogHelper.checkString(2132018677)
        }
    }

    object ToastStrings {
        @JvmStatic
        fun check() {
            LogHelper.checkString(2132018564)
            if (true.equals(null)) LogHelper.checkString(2132018546)
        }

        @JvmStatic
        fun logWarning() {
            check()
            if (true.equals(null)) LogHelper.checkResource(2132018565)
        }

        @JvmStatic
        fun logError() {
            check()
            if (true.equals(null)) LogHelper.checkResource(2132018578)
        }

        /** The toast strings' check that startup (and each screen that starts playback) runs. */
        @JvmStatic
        fun logStartup() {
            check()
        }
    }

    object ErrorStrings {
        @JvmStatic
        fun check() {
            LogHelper.checkResource(2132018650)
            if (StringUtils.isNotEmpty(null as CharSequence?)) throw NullPointerException()
        }
    }

    object NotifyStrings {
        @JvmStatic
        fun notifyUser() {
            LogHelper.checkString(2132018596)
        }
    }

    object SettingsStrings {
        @JvmStatic
        fun loadSettings() {
            LogHelper.checkString(2132018548)
        }
    }

    object MessageLoader {
        @JvmStatic
        fun loadMessage() {
            LogHelper.checkString(2132018559)
        }
    }

    @JvmStatic
    fun appendDefault(builder: StringBuilder, key: String) {
        if (!StringUtils.anyTrue(*arrayOfNulls<Boolean>(1)))
            return
        builder.append("\n ")
        builder.append(key)
        builder.append(" : ")
        builder.append(true)
    }

    /**
     * Appends only when enabled is exactly true. Null and false add nothing. The key "hd" adds "\n
     * hd : true".
     */
    @JvmStatic
    fun appendFlag(key: String, enabled: Boolean?, builder: StringBuilder) {
        if (enabled != true)
            return
        builder.append("\n ")
        builder.append(key)
        builder.append(" : ")
        builder.append(true)
    }

    // Resolves the key for the resource; only requires the key store to be set.
    @JvmStatic
    fun checkKey(resId: Int) {
        if (isDisabled)
            return
        val key = context.getString(resId)
        keyChecker.javaClass
    }

    /**
     * Context.getString throws Resources.NotFoundException for an unknown id, and nothing here
     * catches it.
     */
    /** True while the checks are off ([isDisabled]): then there is nothing to [load]. */
    @JvmStatic
    val loaded: Boolean
        get() = isDisabled

    /** Resolves the override string [resId] (see [checkString]); the TV sign-in reads it so. */
    @JvmStatic
    fun load(resId: Int) = checkString(resId)

    @JvmStatic
    fun checkString(resId: Int) {
        if (isDisabled)
            return
        val key = context.getString(resId)
        keyChecker.javaClass
    }

    /**
     * Only NumberFormatException is caught. The log resolves the same id again to show the key.
     */
    @JvmStatic
    fun checkInt(resId: Int) {
        if (isDisabled)
            return
        try {
            val key = context.getString(resId)
            keyChecker.javaClass
        } catch (e: NumberFormatException) {
            AppLogger.getInstance()
                .error("b", "getInt() failed on key {}", context.getString(resId))
        }

    }

    /**
     * A null or empty value adds nothing. Otherwise one "\n key : value" line is appended.
     */
    @JvmStatic
    fun appendIfNotEmpty(key: String, value: String?, builder: StringBuilder) {
        if (!StringUtils.isNotEmpty(value))
            return
        builder.append("\n ").append(key).append(" : ").append(value)
    }

    @JvmStatic
    fun checkResource(resId: Int) {
        if (isDisabled)
            return
        val key = context.getString(resId)
        keyChecker.javaClass
    }

    class EmptyHolder

    /** The string resource [resId] (the configuration key it names). */
    @JvmStatic
    fun getString(resId: Int): String = context.getString(resId)

    /** The app is a release build: its application is not debuggable. */
    @JvmStatic
    val isReleaseBuild: Boolean
        get() = context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE == 0

    /**
     * The debug line a data source writes when it sends a request, under [tag], unless the checks
     * are disabled ([isDisabled]): [searchLog] (SeriesRequestFactory) and [carouselLog]
     * (CarouselDataSource).
     */
    class RequestLog(private val tag: String) {
        fun log() {
            if (isDisabled) return
            AppLogger.getInstance().debug(tag, "Sending request")
        }
    }

    @JvmField
    val searchLog = RequestLog("SearchRequest")

    @JvmField
    val carouselLog = RequestLog("CarouselRequest")

    /** The request line of the popularity recommendations (PopularityDataSource). */
    object Recommendations {
        @JvmStatic
        fun log() = RequestLog("Recommendations").log()
    }
}
