package com.symerex.client.connect.core.util

/**
 * Outcome of a details or recommendations request, carried to the screens by their view models.
 */
enum class DataRequestStatus {
    SUCCESS,
    ERROR,
    NETWORK_ERROR,
    DATA_ERROR,
}
