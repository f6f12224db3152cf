package profiles

/**
 * The profile data that one profile screen model holds and hands on to the settings screens it
 * opens (ProfileViewModel makes one per model; ViewClickHandler kind 17 passes a host's store to
 * the detail screen it opens). Nothing reads members of it yet.
 */
class ProfileStore
