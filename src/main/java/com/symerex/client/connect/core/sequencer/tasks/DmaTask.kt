package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.location.LocationManager2
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import prefs.DebugPreferences

class DmaTask(context: Context, val locationManager: LocationManager2) : SequencerTask(context) {

    override fun execute() {
        rx.Completable.h { locationManager.syncDmaTiles() }
                .o { locationManager.syncDmaConfigs() }
                .o { taskComplete() }
                .subscribe({ }, { taskComplete() })
    }

    override fun isCompleted(): Boolean {
        DebugPreferences.Defaults.load()
        return true
    }
}
