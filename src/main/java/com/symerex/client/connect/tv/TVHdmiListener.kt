package com.symerex.client.connect.tv

import com.symerex.client.connect.core.util.HDMIListener

/** The HDMI listener of the TV playback screen (BackgroundPlaybackFragment). */
class TVHdmiListener : HDMIListener()
