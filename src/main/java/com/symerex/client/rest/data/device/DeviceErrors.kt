/*
 * Lists the AM-prefixed device and member error codes, with a membership test over the codes and a
 * Throwable extension that detects the device-limit case.
 */
package com.symerex.client.rest.data.device

import com.symerex.client.rest.MobiErrorException

object DeviceErrors {
    const val LOGGED_IN_MEMBER_NOT_FOUND = "AM-101"
    const val LOGGED_IN_MEMBER_DOES_NOT_HAVE_PERMISSIONS = "AM-102"
    const val INVALID_AUTH_TOKEN = "AM-103"
    const val MEMBER_NOT_FOUND = "AM-105"
    const val DEVICE_NOT_FOUND = "AM-106"
    const val BAD_REQUEST = "AM-107"
    const val DEVICE_LIMIT_EXCEEDED = "AM-108"
    const val DEVICE_REGISTERED_TO_ANOTHER_ACCOUNT = "AM-109"
    const val USERNAME_NOT_UNIQUE = "AM-113"
    const val POLICY_LOOKUP_FAILED = "AM-114"
    const val INVALID_DEVICE_POLICY = "AM-115"
    const val BLACKLISTED_DEVICE = "AM-126"

    /**
     * JvmStatic lets Java call DeviceErrors.isDeviceError(code) without going through INSTANCE.
     */
    @JvmStatic
    fun isDeviceError(errorCode: String): Boolean {
        // Exact, case-sensitive match against all twelve constants: "AM-108" gives true, "AM-104"
        // or "am-108" false.
        return when (errorCode) {
            LOGGED_IN_MEMBER_NOT_FOUND, LOGGED_IN_MEMBER_DOES_NOT_HAVE_PERMISSIONS, INVALID_AUTH_TOKEN,
            MEMBER_NOT_FOUND, DEVICE_NOT_FOUND, BAD_REQUEST,
            DEVICE_LIMIT_EXCEEDED, DEVICE_REGISTERED_TO_ANOTHER_ACCOUNT, USERNAME_NOT_UNIQUE,
            POLICY_LOOKUP_FAILED, INVALID_DEVICE_POLICY, BLACKLISTED_DEVICE -> true
            else -> false
        }
    }

    /**
     * True only for a MobiErrorException whose errorCode equals AM-108.
     */
    fun Throwable.isDeviceLimitError() = this is MobiErrorException
            && this.errorCode == DEVICE_LIMIT_EXCEEDED
}
