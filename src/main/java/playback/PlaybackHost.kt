package playback

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment

/**
 * The phone player that an alert shown over it reports back to: when the alert goes away
 * (core.util.DismissListener kind 0) the [fragment] hears onDialogDismissed.
 */
class PlaybackHost(@JvmField val fragment: MobilePlaybackFragment)
