/*
 * Holds one audio track's language, raw language and type, with value equality over all three
 * fields. Gson maps the type to the JSON key type.
 */
package app.screenlock

import com.google.gson.annotations.SerializedName
import com.symerex.client.mediaengine.MobiAudioTrackType

class MobiAudioTrack(
    @JvmField
    val language: String?,
    @SerializedName(value = "type")
    private val type: MobiAudioTrackType,
    @JvmField
    val rawLanguage: String?
) {

    fun summary(): String {
        // Labels the type as quality and shows rawLanguage, not language.
        return "{language: '$rawLanguage', quality: '$type' }"
    }

    fun getType(): MobiAudioTrackType {
        return type
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MobiAudioTrack) return false

        if (language != other.language) return false
        if (type != other.type) return false
        if (rawLanguage != other.rawLanguage) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value yields 0 for null, matching how rawLanguage is
        // handled below.
        var result = language.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (rawLanguage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MobiAudioTrack(language=" + language +
            ", type=" + type +
            ", rawLanguage=" + rawLanguage + ")"
    }
}
