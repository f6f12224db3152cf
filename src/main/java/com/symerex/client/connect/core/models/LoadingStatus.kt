package com.symerex.client.connect.core.models

/** Where the loading of a list stands: running, finished, or stopped by an error. */
enum class LoadingStatus {
    LOADING,
    COMPLETE,
    FAILURE
}
