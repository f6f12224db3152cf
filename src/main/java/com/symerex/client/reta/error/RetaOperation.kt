package com.symerex.client.reta.error

/**
 * What the analytics event store did with its database when it records an operation (ErrorCodes
 * gives each its three-digit code).
 */
enum class RetaOperation {
    RECOVERED_FROM_LAST_DB_FAILURE,
    INSERT,
    UPDATE_NEW_PUBLISH,
    UPDATE_PUBLISH_NEW,
    DELETE_SUCCESS_POST_TO_SERVER,
    DELETE_OLD_PUBLISHING,
    DELETE_FAIL_TO_DESERIALIZE,
    CORRUPTED_DB_DELETE,
    OLD_DB_DELETE
}
