package enginecore

/**
 * Who is playing, as the media engine tells its media server: the carrier, product and app
 * version, the device and client ids, and the server's address.
 */
class EngineConfig {
    var carrier: String? = null
    var product: String? = null
    var version: String? = null
    var deviceId: String? = null
    var uniqueId: String? = null
    var clientId: String? = null

    /** "https://" and the media host. */
    var serverUrl: String? = null

    /** When set, the engine logs every state change and error it sees. */
    var debugLogging: Boolean = false
}
