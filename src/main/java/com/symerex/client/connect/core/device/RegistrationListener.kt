package com.symerex.client.connect.core.device

import com.symerex.client.connect.core.sequencer.task.SequencerTask

/** Told when a device registration run ends (DeviceManagerHelper.startRegistration). */
typealias RegistrationListener = SequencerTask.Listener
