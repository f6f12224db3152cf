package com.symerex.client.connect.tv.recordings

import com.symerex.client.connect.core.flow.FlowAction

/** The TV recordings screen on its scheduled tab (deep link "scheduled"). */
class ScheduledRecordingsFragment : RecordingsFragment(FlowAction.TARGET.SCHEDULED.target)
