package com.symerex.client.connect.core.log.event.context;

import com.symerex.client.connect.core.log.event.payload.CommonEventInfo;
import com.symerex.client.connect.core.log.event.payload.LocationInfo;
import com.symerex.client.connect.core.log.event.payload.SessionInfo;

/**
 * The context every analytics event carries: the app, device, user and custom data parts, the common
 * info, and the screen instance and filters of the screen in view. The parts are put into each event's
 * payload; the screen values are written into it as they are.
 */
public class EventContext {

    public final AppInfo appInfo = new AppInfo();

    public final DeviceInfo deviceInfo = new DeviceInfo();

    public final UserInfo userInfo = new UserInfo();

    public final CustomData customData = new CustomData();

    public final CommonEventInfo commonInfo = new CommonEventInfo();

    public final LocationInfo locationInfo = new LocationInfo();

    public final SessionInfo sessionInfo = new SessionInfo();

    {
        com.symerex.client.connect.core.lifecycle.LifecycleTracker session = com.symerex.client.connect.core.lifecycle.LifecycleTracker.getInstance();
        startSession(session.getSessionId(), session.sessionSaveTime);
    }

    /**
     * A user session started (the app's start, or a foreground after the session timed out): its id and start
     * time, for the session part and the common info (whose session_id the events send last).
     */
    public void startSession(String sessionId, long startTime) {
        sessionInfo.SessionId = sessionId;
        sessionInfo.SessionStartTimestamp = String.valueOf(startTime);
        commonInfo.setSessionId(sessionId);
    }

    /** The filters applied on the screen in view, "" for none. */
    public String filters = "";

    /** The id of the visit to the screen in view, "" outside one. */
    public String screenInstanceId = "";

    /** Whether the content in view has a scheduled recording. */
    public boolean scheduledRecordingStatus;

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void setScreenInstanceId(String screenInstanceId) {
        this.screenInstanceId = screenInstanceId;
    }

    public void setIsScheduledRecordingStatus(boolean status) {
        this.scheduledRecordingStatus = status;
    }

    /** The user's public IP address, for the common info and the location part. */
    public void setIpAddress(String ipAddress) {
        commonInfo.setIpAddress(ipAddress);
        locationInfo.IpAddress = ipAddress;
    }

    /** The user's zip code ("NA" when unknown), for the user and the location part. */
    public void updateZipCode(String zipCode) {
        userInfo.Zipcode = zipCode;
        locationInfo.ZipCode = zipCode;
    }

    /** The profile now in use (its id, name and account), for the user part. */
    public void setProfileInfo(String profileId, String profileName, String accountId) {
        userInfo.ProfileID = profileId;
        userInfo.ProfileName = profileName;
        userInfo.UserAccountID = accountId;
    }

    /** Records the outcome of the last location check (a status message), which the location events carry. */
    public void setLocationInfo(String status) {
        locationInfo.LocationCheck = status;
    }

    /**
     * Puts the advertising id info into the device part: the ad id ("" when there is none) and
     * whether the OS limits ad tracking ("yes"/"no").
     */
    public static void applyIdInfo(DeviceInfo deviceInfo, com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info) {
        String id = info.getId();
        deviceInfo.DeviceAdId = id != null ? id : "";
        deviceInfo.DEVICE_OS_LIMIT_AD_TRACKING = info.isLimitAdTrackingEnabled() ? "yes" : "no";
    }

    /**
     * Fills the device part from context: the device type (as device registration sends it), its id, the
     * network in use, maker, model, OS version, language, time zone and the
     * screen's resolution, density and size (inches, one decimal), and whether the device is managed
     * ("yes"/"no"; null leaves it as it was). Its one caller is playback.PlaybackCallbackAdapter's
     * Consumer arm (the managed-device answer arriving for a DeviceInfo), which the start's logging step
     * (AppManagerTasks.InitLogging) hands the managed-box check.
     */
    public static void updateDeviceInfo(android.content.Context context, DeviceInfo info, Boolean managed) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.DeviceType = com.symerex.client.connect.core.AppManager.getDeviceType().name();
        info.DID = info.DEVICE_ID = com.symerex.client.connect.core.util.ClientUtils.getDeviceId(context);
        info.DeviceNetworkType = com.symerex.client.util.NetworkUtil.getNetworkInfo(context).getGaNetworkType().getValue();
        info.DeviceMfg = android.os.Build.MANUFACTURER;
        info.DEVICE_MODEL = android.os.Build.MODEL;
        info.DeviceOS = "Android " + android.os.Build.VERSION.RELEASE;
        info.DeviceLanguage = java.util.Locale.getDefault().getLanguage();
        info.DeviceTimeZone = java.util.TimeZone.getDefault().getID();
        info.RESOLUTION = metrics.widthPixels + "x" + metrics.heightPixels;
        info.DENSITY = String.valueOf(metrics.densityDpi);
        double inches = Math.hypot(metrics.widthPixels / (double) metrics.xdpi, metrics.heightPixels / (double) metrics.ydpi);
        info.DeviceScreenSize = String.format(java.util.Locale.US, "%.1f", inches);
        if (managed != null) {
            info.IS_MANAGED_DEVICE = managed ? "yes" : "no";
        }
    }
}
