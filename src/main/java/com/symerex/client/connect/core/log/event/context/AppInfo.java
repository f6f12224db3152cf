/*
 * Holds app-level context as four public string fields that Gson writes under the snake_case keys
 * in @SerializedName. Each field starts as "NA" until it is assigned. Equality and hashing cover
 * exactly these four fields. The two getters differ: one returns a field, while the build getter
 * returns the shared AppLogger devCommonInfo instead of anything stored on this object.
 */
package com.symerex.client.connect.core.log.event.context;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Objects;

public class AppInfo extends BaseEvent {
    /**
     * Serialized as "operator", not under its field name; renaming the field is safe, but changing
     * the annotation changes the JSON key.
     */
    @SerializedName("operator")
    public String AppCarrier = "NA";

    @SerializedName("app_language")
    public String AppLanguage = "NA";

    @SerializedName("app_version")
    public String AppVersion = "NA";

    @SerializedName("source")
    public String source = "NA";

    /**
     * Uses exact class matching through getClass, so a subclass instance never equals an AppInfo.
     * Null fields compare equal through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppInfo that = (AppInfo) o;
        return Objects.equals(AppCarrier, that.AppCarrier) &&
                Objects.equals(AppLanguage, that.AppLanguage) &&
                Objects.equals(AppVersion, that.AppVersion) &&
                Objects.equals(source, that.source);
    }

    /**
     * Hashes the same four fields that equals compares, in the same order, so equal objects always
     * share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(AppCarrier, AppLanguage, AppVersion, source);
    }

    /** The app version this payload reports (AppVersion). */
    public String getAppVersion() {
        return AppVersion;
    }

    /** The app's build (type and flavour) that the developer events send: AppLogger's devCommonInfo. */
    public com.symerex.client.connect.core.log.event.performance.DevAppBuildInfo getAppBuild() {
        // Reads the AppLogger singleton on every call. It is not part of equals or hashCode, and
        // it is identical for every AppInfo.
        return com.symerex.client.connect.core.log.AppLogger.getInstance().devCommonInfo;
    }
}
