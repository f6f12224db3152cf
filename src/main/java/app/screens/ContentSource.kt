package app.screens

/**
 * The host that TV screens open content and other screens through. Screens hold it under this type
 * and cast it to the host they need, e.g. [com.symerex.client.connect.tv.BrowseController].
 */
interface ContentSource
