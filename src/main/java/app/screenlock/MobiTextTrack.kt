/*
 * Holds a text track's language and type, with value equality on both, so equal pairs hash alike
 * and compare equal.
 */
package app.screenlock

class MobiTextTrack(
    @JvmField
    val language: String?,
    @JvmField
    val type: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MobiTextTrack) return false

        if (language != other.language) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // A null language contributes 0 through Kotlin's nullable hashCode.
        var result = language.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "MobiTextTrack(language=" + language +
            ", type=" + type + ")"
    }
}
