package com.symerex.client.connect.core.sequencer.tasks

/** The purchases could not be brought up to date during the login sequence; the sequence runs again. */
class VendingUpdateException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
