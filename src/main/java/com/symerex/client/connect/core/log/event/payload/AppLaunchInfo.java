/*
 * Holds app launch metrics that Gson serializes under the snake_case names in the annotations.
 * Equality covers every field, while the hash leaves out AppStartTime; objects that are equal
 * still hash alike.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.text.DecimalFormat;
import java.util.Objects;

public class AppLaunchInfo extends BaseEvent {
    /**
     * Start time on the System.currentTimeMillis clock, which setAppLaunchDurationSecs subtracts
     * from the current time; it must be set before that call, since unboxing a null Long throws.
     */
    public Long AppStartTime;
    @SerializedName("first_launch")
    public String FirstLaunch = "";
    @SerializedName("app_launch_duration")
    public String AppLaunchDurationSecs = "";
    @SerializedName("app_data_size")
    public String AppDataSize = "";
    @SerializedName("app_cache_size")
    public String AppCacheSize = "";
    @SerializedName("browser")
    public String browser = "Other";
    @SerializedName("browser_version")
    public String browserVersion = "Other_0:0:0";

    @SerializedName("is_click_success")
    public String isClickSuccess;

    @SerializedName("click_failure_reason")
    public String clickFailureReason;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        AppLaunchInfo c = (AppLaunchInfo) obj;
        return Objects.equals(FirstLaunch, c.FirstLaunch)
                && Objects.equals(AppLaunchDurationSecs, c.AppLaunchDurationSecs)
                && Objects.equals(AppStartTime, c.AppStartTime)
                && Objects.equals(AppDataSize, c.AppDataSize)
                && Objects.equals(AppCacheSize, c.AppCacheSize)
                && Objects.equals(browser, c.browser)
                && Objects.equals(browserVersion, c.browserVersion)
                && Objects.equals(isClickSuccess, c.isClickSuccess)
                && Objects.equals(clickFailureReason, c.clickFailureReason);
    }

    @Override
    public int hashCode() {
        return Objects.hash(FirstLaunch, AppLaunchDurationSecs,
                AppDataSize, AppCacheSize, browser, browserVersion, isClickSuccess, clickFailureReason);
    }

    public void setAppLaunchDurationSecs() {
        final double startUpTime = System.currentTimeMillis() - AppStartTime;
        // The pattern ".#" keeps at most one fraction digit and forces no integer digit, so 12345
        // ms gives "12.3", 500 ms gives ".5" and 3000 ms gives "3", using the default locale's
        // separator.
        final DecimalFormat df = new DecimalFormat(".#");
        AppLaunchDurationSecs = String.valueOf(df.format(startUpTime / 1000.0));
    }
}
