package com.symerex.client.connect.tv.android

import android.content.ContentUris
import android.net.Uri
import android.provider.BaseColumns
import com.symerex.client.connect.core.util.ContentImages
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.metadata.TemplateFormatter as MetadataFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import app.deeplink2.DeepLinkBuilder
import android.media.tv.TvContract.WatchNextPrograms as WatchNextContract
import androidx.tvprovider.media.tv.WatchNextProgram

/**
 * Add/update/delete rows based on the contents of the recents manager.
 */
class UpdateWatchNextRowCallback(private val controller: WatchNextController) : (List<ContentData>) -> Unit {

    /**
     * Execute a general check on all recent programs, and compare it with what's stored
     * in watchnext.  If there are new programs, add it.  If there are changes in playback
     * position, update.
     */
    override fun invoke(contentList: List<ContentData>) {
        WatchNextController.logInfo("Insert new watch next data into content provider")

        // Get a set of all the ids that we might need.  Once we iterate the programs below,
        // we can rule out which ones are hidden.
        val idsToKeep = contentList.map { WatchNextController.buildInternalId(it) }.toSet()

        // Group every program in watch next for easy access.  Keep track of browsable and
        // hidden rows.
        val insertedPrograms = HashMap<String, WatchNextProgram>()
        val browsableRows = ArrayList<Long>()
        val hiddenRows = ArrayList<Long>()
        // Hidden rows go into the map whatever their id, so matching content is treated as
        // existing and never re-inserted. Browsable rows whose id is absent from contentList are
        // queued for deletion.
        controller.watchNextApi.forEachRow { cursor ->
            val rowId = cursor.getLong(0)
            val internalId = cursor.getString(1)
            val browsable = cursor.getInt(2) > 0
            if (!browsable) {
                hiddenRows.add(rowId)
                insertedPrograms[internalId] = WatchNextProgram.fromCursor(cursor)
            } else if (idsToKeep.contains(internalId)) {
                insertedPrograms[internalId] = WatchNextProgram.fromCursor(cursor)
            } else {
                browsableRows.add(rowId)
            }
        }

        // Slightly alter the hidden rows based on the max number of clips we want to keep.
        if (hiddenRows.size > 20) {
            WatchNextController.logInfo("Delete old hidden programs.")
            browsableRows.addAll(hiddenRows.takeLast(hiddenRows.size - 20))
        }

        // Delete all the rows we don't want to keep.
        browsableRows.forEach { id ->
            if (controller.isWatchNextSupported()) {
                // A throwing delete disables the feature, and the remaining deletes, updates and
                // inserts are then skipped.
                try {
                    controller.watchNextApi.context.contentResolver.delete(ContentUris.withAppendedId(WatchNextContract.CONTENT_URI, id), null, null)
                } catch (e: Exception) {
                    controller.disabled = true
                }
            }
        }

        // For each of the programs we should have in the provider, verify we do and add if not.
        contentList.forEach { content ->

            // Look up the existing row for this content.
            val internalId = WatchNextController.buildInternalId(content)
            val watchNextProgram = insertedPrograms[internalId]

            // Determine if we need to insert or update watchnext with this content.
            if (watchNextProgram != null) {
                // Found a row with our content.
                WatchNextController.logInfo("Program already exists... " + content)
                // Anything but exactly 1, including a missing value, counts as hidden and leaves
                // the row untouched.
                if (watchNextProgram.values.getAsInteger("browsable") != 1) {
                    WatchNextController.logInfo("Program is hidden, skip updates.")
                    return@forEach
                }
                var update: WatchNextProgram? = null
                val watchNextData = controller.recentsManager.findEntry(content.id)
                if (watchNextData != null) {
                    val playbackState = watchNextData.item
                    val currentWatchablePosition = playbackState.current_stream_position
                    // Seconds to milliseconds in Int arithmetic, e.g. "90" becomes 90000. A null
                    // or non-numeric value becomes 0, and values above 2,147,483 seconds wrap
                    // around.
                    val currentTimeInMilli = try {
                        currentWatchablePosition!!.toLong().toInt() * 1000
                    } catch (e: Exception) {
                        0
                    }

                    // A missing stored position becomes -1, so any computed position differs from
                    // it and triggers an update.
                    val valuesLastPlaybackPosition = watchNextProgram.values.getAsInteger("last_playback_position_millis") ?: -1
                    if (currentTimeInMilli != valuesLastPlaybackPosition) {
                        // The builder starts from the existing program, so columns not put here
                        // keep their stored values.
                        val builder = WatchNextProgram.Builder(watchNextProgram)
                        // creation_time must be non-null here, because a null throws out of
                        // invoke.
                        builder.values.put("last_engagement_time_utc_millis", playbackState.creation_time!!.toLong())
                        builder.values.put("last_playback_position_millis", currentTimeInMilli)
                        update = WatchNextProgram(builder)
                    }
                }

                // Performs a database update on the row with the given content provider to update the
                // last playback position time.
                if (update != null) {
                    if (controller.isWatchNextSupported()) {
                        // The row id comes from the existing program. If it is absent, -1 is used.
                        val id = update.values.getAsLong(BaseColumns._ID)
                        val uri = ContentUris.withAppendedId(WatchNextContract.CONTENT_URI, id ?: -1)
                        try {
                            // Zero updated rows is only logged; the feature stays enabled.
                            if (controller.watchNextApi.context.contentResolver.update(uri, update.toContentValues(), null, null) < 1) {
                                WatchNextController.logInfo("Failed to update watch next program")
                            }
                        } catch (e: Exception) {
                            controller.disabled = true
                        }
                    }
                    WatchNextController.logInfo("Program updated.")
                } else {
                    WatchNextController.logInfo("No update required.")
                }
            } else {
                // Couldn't find the program in our cache. Add into Watch Next database
                WatchNextController.logInfo("Adding program... " + content)
                val builder = WatchNextProgram.Builder()
                // If building the deeplink fails, the content yields no program and is not
                // inserted.
                val uri: String? = try {
                    val link: String = DeepLinkBuilder.getTVPlaybackLink(content)
                    link
                } catch (e: Exception) {
                    WatchNextController.logInfo("Exception creating deeplink for $content. ex: $e")
                    null
                }
                val program: WatchNextProgram? = uri?.let { link ->
                    WatchNextController.logInfo("Conversion: uri=" + link)
                    // Any content type besides movie and episode yields null, so it is never
                    // inserted.
                    when (content.contentType) {
                        ContentData.ContentType.MOVIE -> {
                            builder.values.put("type", 0)
                            builder.values.put("title", content.title)
                            builder
                        }
                        ContentData.ContentType.EPISODE -> {
                            val title = MetadataFormatter.format(content, "{series_name} {season_and_episode} - {title}")
                            builder.values.put("type", 3)
                            builder.values.put("title", title)
                            builder
                        }
                        else -> {
                            // Only allow movies and episodes to go into Android TV.
                            null
                        }
                    }?.let {
                        // Complete all other common components for movie/episode.
                        controller.recentsManager.findEntry(content.id)?.let { data ->
                            val playbackState = data.item
                            val currentWatchablePosition = playbackState.current_stream_position
                            val currentTimeInMilli = try {
                                currentWatchablePosition!!.toLong().toInt() * 1000
                            } catch (e: Exception) {
                                0
                            }
                            // Uses the same seconds-to-milliseconds conversion as the position,
                            // with 0 on null or parse failure.
                            val duration = try {
                                playbackState.duration!!.toLong().toInt() * 1000
                            } catch (e: Exception) {
                                0
                            }
                            builder.values.put("watch_next_type", 0)
                            builder.values.put("last_engagement_time_utc_millis", playbackState.creation_time!!.toLong())
                            builder.values.put("short_description", TokenTranslationMaps.getTokenValue(content, "description"))
                            builder.values.put("last_playback_position_millis", currentTimeInMilli)
                            builder.values.put("duration_millis", duration)
                            // This is the uri used when a user taps on this item.
                            builder.values.put("intent_uri", Uri.parse(link)?.toString())
                            builder.values.put("internal_provider_id", WatchNextController.buildInternalId(content))
                            // Cover image of the program.
                            val info = ContentImages.posterImage(content)
                            // A thumbnail URL is built only when the image id is set, formats is
                            // non-empty and the first format has text. It requests 600 by 600.
                            val image = if (AccessibilityTextJoiner.hasText(info.id) && AccessibilityTextJoiner.hasItems(info.formats)
                                    && AccessibilityTextJoiner.hasText(info.formats.firstOrNull())) {
                                AppManager.appServices.getThumbnailService().getThumbnailURL(
                                        info.id, 600, 600, true, info.formats.firstOrNull()).toString()
                            } else {
                                ""
                            }
                            // With no image, the poster_art_uri column is left out instead of
                            // being stored empty.
                            if (AccessibilityTextJoiner.hasText(image)) {
                                builder.values.put("poster_art_uri", Uri.parse(image)?.toString())
                            }

                            // Prepare the final object for insertion.
                            WatchNextProgram(builder)
                        }
                    }
                }
                // Support is rechecked here because an earlier delete or update in this pass may
                // have disabled it.
                if (program != null && controller.isWatchNextSupported()) {
                    try {
                        val uri = controller.watchNextApi.context.contentResolver.insert(WatchNextContract.CONTENT_URI, program.toContentValues())
                        // A null or empty result uri is only logged; the feature is disabled only
                        // when insert throws.
                        if (uri == null || uri == Uri.EMPTY) {
                            WatchNextController.logInfo("Failed to insert program: $program")
                        }
                    } catch (e: Exception) {
                        controller.disabled = true
                    }
                }
            }
        }
    }
}
