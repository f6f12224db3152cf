package views

import com.symerex.client.connect.core.datasources.ExtendedMetadataUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.rest.data.MediaData
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** The checks a live session runs on a channel's media before it picks the stream to play. */
@OptIn(ExperimentalContracts::class)
object MediaChecks {
    /** The media exists and names a class, an id and an aspect ratio, so a stream URL can be built for it. */
    @JvmStatic
    fun isPlayable(media: MediaData?): Boolean {
        contract { returns(true) implies (media != null) }
        return media != null && Channel.isValid(media)
    }

    /** The channel is marked for DAI (em_is_dai_enabled_bsi) and names the artifact type of its DAI stream. */
    @JvmStatic
    fun supportsDai(channel: Channel): Boolean =
        ExtendedMetadataUtils.getValue("em_is_dai_enabled_bsi", channel.extendedMetadata)?.toBoolean() == true &&
            !channel.daiArtifactType.isNullOrEmpty()
}
