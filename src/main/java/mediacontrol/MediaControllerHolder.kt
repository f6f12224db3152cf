package mediacontrol

import android.support.v4.media.session.MediaControllerCompat

/** The media controller of the session on screen and the callback registered on it. */
class MediaControllerHolder {
    var controller: MediaControllerCompat? = null
    var callback: MediaControllerCompat.Callback? = null
}
