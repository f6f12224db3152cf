package com.dalvivel.clientsideadtracking.tracking.model

// Formats a byte as two lowercase hex digits
internal object HexByteFormatter : (Any?) -> String {
    /**
     * Non-numbers throw ClassCastException. Only the low 8 bits are kept, so 300 gives "2c" and
     * 255 gives "ff".
     */
    override fun invoke(value: Any?) = String.format("%02x", (value as Number).toByte())
}
