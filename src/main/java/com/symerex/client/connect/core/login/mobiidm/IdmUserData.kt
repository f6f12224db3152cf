package com.symerex.client.connect.core.login.mobiidm

/** The identity service's user info: the billing id the token exchange sends as its credential. */
class IdmUserData(@JvmField var billing_id: String = "")
