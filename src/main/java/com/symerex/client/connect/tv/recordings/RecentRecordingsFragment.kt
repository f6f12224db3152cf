package com.symerex.client.connect.tv.recordings

import com.symerex.client.connect.core.flow.FlowAction

/** The TV recordings screen on its recorded tab (deep link "recorded"). */
class RecentRecordingsFragment : RecordingsFragment(FlowAction.TARGET.RECORDED.target)
