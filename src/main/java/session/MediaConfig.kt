package session

/**
 * The device's media settings that every player shares (BasePlayer.sharedConfig): the carrier and
 * product it plays for, the app version, the device and client ids and the media server's host.
 */
class MediaConfig(
    val carrier: String?,
    val mediaHost: String?,
    val product: String?,
    val version: String?,
    val deviceId: String?,
    val clientId: String?
)
