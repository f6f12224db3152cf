package com.symerex.client.connect.mobile.recordings

import com.symerex.client.rest.data.RecordingUsageSummary

/** The account's recordings storage: the account id and its usage (the recording time allotted and used). */
data class RecordingsSummary(val account: String?, val storageUsage: RecordingUsageSummary)
