/*
 * Maps each login mode constant to the exact string that DevAppStateInfo writes into its
 * login_type field.
 */
package com.symerex.client.connect.core.log.event.payload

/**
 * Enum containing possible login modes
 */
enum class LoginType private constructor(val loginType: String) {

    TWOPASS("2Pass"),

    PASSTHROUGH("Passthrough"),

    AUTOLOGINIP("AutoLoginIP"),

    AUTOLOGINHSN("AutoLoginHSN"),

    LICENCEPLATE("LicencePlate")
}
