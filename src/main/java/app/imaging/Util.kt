package app.imaging

/** Helpers of the image pools: the hex digits that keys are written with. */
object Util {
    @JvmField
    val HEX_CHARS: CharArray = "0123456789abcdef".toCharArray()
}
