package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.LocationManager2
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import prefs.DebugPreferences

class DmaTask(context: Context, val locationManager: LocationManager2) : SequencerTask(context) {

    override fun execute() {
        rx.Completable.defer { locationManager.syncDmaTiles() }
                .doOnCompleted { locationManager.syncDmaConfigs() }
                .doOnCompleted { taskComplete() }
                .subscribe({ }, { taskComplete() })
    }

    override fun isCompleted(): Boolean {
        DebugPreferences.Defaults.load()
        return true
    }
}

/**
 * Loads the lineup region of the account's DMA again (UserProfile.blockingLoadData: the channel
 * lineup the guide reads) once the DMA service answered; [DmaTask], its only user, runs it on the io
 * thread of LocationManager2.syncDmaTiles' answer.
 */
private fun LocationManager2.syncDmaConfigs() {
    AppManager.dependencies.getChannelLineup().blockingLoadData()
}
