package com.symerex.client.connect.core.log.event;

/**
 * The analytics events the app sends to RETA. Each has the name it is sent under (which, with spaces
 * made underscores, also names its definition in assets/logging4.0) and whether it is a heartbeat
 * event, which carries no custom common dimensions.
 */
public enum RetaEventEnum {
    APP_LAUNCHED("App Launched"),
    UPGRADE_STARTED("Upgrade Started"),
    UPGRADE_FINISHED("Upgrade Finished"),
    SIGNED_IN("Signed In"),
    SIGNED_OUT("Signed Out"),
    VIEWED_SCREEN("Viewed Screen"),
    EXIT_VIEWED_SCREEN("Exit Viewed Screen"),
    VIEWED_ALERT("Viewed Alert"),
    INFOMODULE("Info Module"),
    THIRD_PARTY_APP_LAUNCH_CLICK("Third Party App Launch Click"),
    EMERGENCY_ALERT_SHOWN("Emergency Alert Shown"),
    ERROR_EVENT("Error"),
    FILTER_APPLIED("Filter Applied"),
    LOCATION_CHECK("Location Check"),
    PARENTAL_CONTROLS_UPDATED("Parental Controls Updated"),
    PIN_ENTERED("PIN Entered"),
    SEARCHED_FOR_CONTENT("Searched for Content"),
    SELECTED_SEARCH_RESULT("Selected Search Result"),
    VID_SELECTED("VID Selected"),
    FAVORITE_CHANNEL("Favorite Channel"),
    FAVORITE_MODE("Favorite Mode"),
    CLICKED_OTT_PLATFORM("Clicked OTT Platform"),
    SELECTED_OTT_PLATFORM("Selected Ott Platform"),
    PLAYBACK_STARTED("Playback Started"),
    PLAYBACK_ENDED("Playback Ended"),
    PROGRAM_ENDED("Program Ended"),
    BLACKOUT_SHOWN("Blackout Shown"),
    SUBTITLE_OR_AUDIO_TRACK_SELECTED("Subtitle Or Audio Track Selected"),
    ID3TAG_EVENT("ID3 Tag", true),
    SCHEDULED_RECORDING("Scheduled Recording"),
    UPDATED_RECORDING("Updated Recording"),
    DELETED_RECORDING("Deleted Recording"),
    CANCELLED_RECORDING("Cancelled Recording"),
    HMM_DAI_ADS_EVENT("HMM DAI Ads", true),
    HPT_SUCCESS_EVENT("HPT Success"),
    HPT_CLICK_EVENT("HPT Click"),
    HPT_ERROR_EVENT("HPT Error"),
    DEV_STARTUP_PERFORMANCE("Dev Startup Performance"),
    DEV_TASK_PERFORMANCE("Dev Task Performance"),
    DEV_PLAYBACK_PERFORMANCE("Dev Playback Performance"),
    HEARTBEAT("Heartbeat", true),
    MULTIVIEW_PERFORMANCE_EVENT("Multiview Performance");

    /** The name the event is sent under. */
    public final String eventName;

    /** A heartbeat event is sent while something runs (playback, ad breaks) and carries no custom dimensions. */
    public final boolean heartBeat;

    RetaEventEnum(String eventName) {
        this(eventName, false);
    }

    RetaEventEnum(String eventName, boolean heartBeat) {
        this.eventName = eventName;
        this.heartBeat = heartBeat;
    }
}
