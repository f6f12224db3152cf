package profile

/**
 * The settings of the active profile that the app reads beside the profile itself: its UX mode
 * (the client config is kept per mode). The profile manager keeps them (ProfileManager).
 */
interface ProfileSettings {
    /** The active profile's UX mode, null when it has none. */
    val profileUXMode: String?
}
