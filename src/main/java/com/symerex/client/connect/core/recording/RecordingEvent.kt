package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

/** A change to a recording: the operation done on it (e.g. "create", "delete") and the recording, when known. */
data class RecordingEvent(val operation: String, val recording: Recording?)
