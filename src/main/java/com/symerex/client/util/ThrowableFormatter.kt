package com.symerex.client.util

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Formats a throwable for the log: its class, message, stack trace and causes, as printStackTrace
 * writes them.
 */
object ThrowableFormatter {
    @JvmStatic
    fun format(throwable: Throwable?): String {
        if (throwable == null) {
            return "null"
        }
        val writer = StringWriter()
        PrintWriter(writer).use { throwable.printStackTrace(it) }
        return writer.toString()
    }
}
