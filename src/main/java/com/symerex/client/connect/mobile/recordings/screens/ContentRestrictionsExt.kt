package com.symerex.client.connect.mobile.recordings.screens

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ClientUtils

/**
 * Whether this program's channel (from the EPG repository) is blacked out, so that a program the
 * device plays when it moves back into its market still goes through the player's check.
 * RecordingsScreenObserver's EPG DMA switch branch is its only user.
 */
internal fun ContentData.isRestrictedProgram(): Boolean =
    ClientUtils.isChannelBlackedOut(AppManager.dependencies.getEpgRepository().getChannel(getChannelId()))
