package stats

/** The subscription type a playback runs under, as the playback stats record it. */
typealias SubscriptionType = String
