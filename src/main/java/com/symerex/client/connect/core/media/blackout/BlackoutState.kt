/*
 * The media a channel should show: primary media, alternate media or a slate image, compared by
 * data-class equality.
 */
package com.symerex.client.connect.core.media.blackout

sealed class BlackoutState {
    data class Primary(val mediaId: String) : BlackoutState()

    data class Alternate(val mediaId: String) : BlackoutState()

    data class SlateImage(val imageUrl: String) : BlackoutState()
}
