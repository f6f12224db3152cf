package network

/**
 * Whether the network lets the app reach its backend over IPv6, as the start-up IPv6 test found;
 * true until a test says otherwise.
 */
object Ipv6Settings {
    @Volatile
    @JvmStatic
    var ipv6Allowed: Boolean = true
}
