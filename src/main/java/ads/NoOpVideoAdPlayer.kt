package ads

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer

/**
 * A video ad player that plays nothing: the ads SDK preload (app.browse.CallbackDispatcher, its only
 * user) builds a display container around it only to warm the SDK up, and releases it at once.
 */
class NoOpVideoAdPlayer : VideoAdPlayer
