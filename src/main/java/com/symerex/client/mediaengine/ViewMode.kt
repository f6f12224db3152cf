package com.symerex.client.mediaengine

/** How a VideoView lays out the video: fitted inside the view (its default), or filling it. */
enum class ViewMode {
    FIT,
    FILL
}
