package app.harmonic

import app.binders.BinderUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.rest.data.MediaData
import views.MediaChecks

/*
 * The checks the Harmonic session makes on a channel's DAI streams, called as BinderUtils'
 * (BinderUtils itself is in the build before the channel model is).
 */

/**
 * True when this device can play the channel's DAI stream [media]: it exists and names a media
 * class, id and aspect ratio, so a stream URL can be built for it.
 */
fun BinderUtils.isDeviceSupported(media: MediaData?): Boolean = MediaChecks.isPlayable(media)

/**
 * True when [channel] is played by this app itself: it belongs to no OTT provider, or its provider
 * is this app's own package. A provider's own app inserts its own ads.
 */
fun BinderUtils.isPackageNameSupported(channel: Channel): Boolean {
    val provider = channel.ottProvider
    return provider.isNullOrEmpty() || provider == AppManager.getAppContext()?.packageName
}
