package com.symerex.client.connect.mobile.playback

import alert.AlertDialogBase

/**
 * What closing the phone player's playback error dialog does: the video closes (and a parental
 * unlock made for it is dropped).
 */
class ErrorDialogAction(private val fragment: MobilePlaybackFragment) : AlertDialogBase.ActionListener {
    override fun onAction() = fragment.closeVideo()
}
