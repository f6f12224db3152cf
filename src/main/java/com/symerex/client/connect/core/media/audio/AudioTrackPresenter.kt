/*
 * Turns a MobiAudioTrack into display text for a track picker. The presenter creates a
 * LabelGenerator only when debug flags or the client config allow it. The generator parses a JSON
 * list of AudioTrackLabel entries and resolves a language code to a dictionary string.
 * getTrackLabel uses that mapped name when entries exist, and otherwise falls back to the English
 * Locale name. In both cases localizeTrackType then wraps the name in a format chosen by stereo,
 * surround or described type.
 */
package com.symerex.client.connect.core.media.audio

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.mediaengine.MobiAudioTrackType
import app.disk.LocalizedStrings
import debug.DebugFlags
import app.screenlock.MobiAudioTrack
import java.util.Locale

class AudioTrackPresenter(
    clientConfig: ClientConfig,
    private val dictionary: LocalizedStrings
) {
    /**
     * Stays null when mapping is off, so getTrackLabel takes the Locale path.
     */
    private var labelGenerator: LabelGenerator? = null

    init {
        // Debug flags take precedence over the client config setting.
        if (DebugFlags.isFlagSet(2132018515)) {
            // Once the outer flag is set, this inner flag alone decides and the config boolean is
            // never read.
            if (DebugFlags.isFlagSet(2132018608)) {
                labelGenerator = LabelGenerator(clientConfig, dictionary)
            }
        } else if (clientConfig.getBoolean("enable_audio_language_label_mapping")) {
            labelGenerator = LabelGenerator(clientConfig, dictionary)
        }
    }

    class LabelGenerator(clientConfig: ClientConfig, private val dictionary: LocalizedStrings) {
        private var labels: ArrayList<AudioTrackLabel>

        private val defaultLabel: String

        init {
            val labelJson = clientConfig.getString("audio_language_label_mappings")

            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // AudioTrackLabel objects instead of maps.
            labels = GsonBuilder().create().fromJson(labelJson, object : TypeToken<ArrayList<AudioTrackLabel>>() {}.type)

            labels.forEach { AppLogger.getInstance().info(TAG, "Codes:${it.codes} Label:${it.getDisplayName()}") }
            // Entries are searched in JSON order, and the first whose codes include "default"
            // supplies the fallback name; without one, a fixed dictionary string is used.
            defaultLabel = labels.find { it.contains("default") }?.getDisplayName() ?: dictionary.getString(2132018987)
        }

        private fun AudioTrackLabel.contains(lang: String?) = codes.contains(lang)

        private fun AudioTrackLabel.getDisplayName(): String? = dictionary.lookupString(display_name_key)

        /**
         * Matching is exact and the first listing wins; for example codes [en, eng] match "eng"
         * but not "EN". A null or unmatched code, or an entry whose key has no dictionary string,
         * yields defaultLabel.
         */
        fun getLabel(langCode: String?) = labels.find { label -> label.contains(langCode) }?.getDisplayName() ?: defaultLabel

        fun hasLabels() = labels.isNotEmpty()
    }

    /**
     * isLocale changes only the STEREO and DES_STEREO cases; surround types always use their
     * format, and non-locale stereo returns the name unchanged.
     */
    private fun localizeTrackType(
        trackType: MobiAudioTrackType,
        language: String,
        isLocale: Boolean
    ): String? {
        return when (trackType) {
            MobiAudioTrackType.STEREO -> if (isLocale) dictionary.format(2132017358, language) else language
            MobiAudioTrackType.SURROUND -> dictionary.format(2132017356, language)
            MobiAudioTrackType.DES_STEREO -> if (isLocale) dictionary.format(2132017357, language) else dictionary.format(2132017354, language)
            MobiAudioTrackType.DES_SURROUND -> dictionary.format(2132017355, language)
        }
    }

    fun getTrackLabel(track: MobiAudioTrack): String {
        val generator = labelGenerator
        val langCode = track.language

        return if (generator != null && generator.hasLabels()) {
            // Mapped names pass isLocale=false, so a stereo track shows the mapped name bare.
            localizeTrackType(track.getType(), generator.getLabel(langCode), false)!!
        } else {
            val trackType = track.getType()
            // A null code becomes an empty tag before lookup; for example "fr" gives "French".
            val displayLanguage = Locale(langCode ?: "").getDisplayLanguage(Locale.ENGLISH)
            localizeTrackType(trackType, displayLanguage, true)!!
        }
    }

    companion object {
        const val TAG = "AudioTrackPresenter"
    }
}
