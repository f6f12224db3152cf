package app.dispatch4

import com.symerex.client.connect.core.epg.Channel

/**
 * A media session of the guide by the channel it plays; MultiComparator kind 0 (the sessions in
 * channel order) is its only user.
 */
class MobiMediaSession(val channel: Channel)
