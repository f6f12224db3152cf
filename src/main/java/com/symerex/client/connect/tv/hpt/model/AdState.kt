package com.symerex.client.connect.tv.hpt.model

/** The ad carousel's load state: [resultState] of the last load and when the last valid ads came ([lastLoadTime]). */
class AdState {
    var resultState = AdResultState.NONE
    var lastLoadTime = -1L
}
