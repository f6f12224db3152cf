package com.symerex.client.connect.core.login.tasks

/** The account is a lite (reduced TV) account on a device that does not serve lite accounts. */
class LiteUXModeException(message: String? = null) : Exception(message)
