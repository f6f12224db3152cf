package com.symerex.client.connect.core.ui.alert;

/**
 * Kinds of error that an alert reports. ErrorAlert picks its texts and analytics fields by the
 * ordinal, so the order here is part of its contract.
 */
public enum ErrorType {
    GENERIC_ERROR,
    GEO_LOCATION_ERROR,
    NETWORK_ERROR,
    AUTHENTICATION_ERROR,
    SERVER_ERROR,
    CHANNELS_NOT_FOUND_ERROR,
    SUBSCRIPTION_REQUIRED_ERROR,
    DATA_ERROR,
    MEDIA_ERROR,
    DEEPLINK_ERROR,
    RECORDING_NOT_FOUND_ERROR
}
