package com.symerex.client.reta.exception

/** A misuse of the RETA logger's instances: none registered under the key asked for, or one registered twice. */
class RetaException(message: String) : RuntimeException(message)
