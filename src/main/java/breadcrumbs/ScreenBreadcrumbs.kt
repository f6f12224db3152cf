package breadcrumbs

/**
 * The trail of screens the user has seen, one character per screen view (AppUtils.logScreenView),
 * sent with crash reports under [trailKey]. Each screen the app names has its own character;
 * any other screen shows as '?'.
 */
object ScreenBreadcrumbs {
    const val trailKey = "screen_breadcrumbs"

    @JvmField
    val codes: Map<String, Char> = listOf(
        "Splash", "OBE/EULA Overlay", "OBE/Privacy Policy", "VID Selection", "Switch Profile",
        "Create PIN", "Media Player", "Subtitle/Audio Options", "Full Movie Description",
        "Manage Recordings/Recorded", "Manage Recordings/Scheduled", "Manage Recordings/Deleted",
        "Manage Recordings/Saved", "Recording Program Options", "Series Recording Actions",
        "Series Recording Actions/Extra Time",
    ).withIndex().associate { (index, screen) -> screen to ('A' + index) }

    @JvmField
    var trail: String = ""
}
