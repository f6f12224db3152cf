/*
 * Applies an already filtered blackout decision to the live player. It first stores the new
 * blacked-out flag on the controller. By type, it then switches the stream to an alternate media
 * ID, shows an image or text overlay, or, when a blackout ends, stops the overlay and switches
 * back to the URI without the alternate ID. Afterwards it marks the range checker's latest program
 * as blacked out and, if a change happened, reports it through the player's service bridge. An
 * ERROR blackout throws here, so callers must remove it first, for example with
 * BlackoutErrorFilter.
 */
package com.symerex.client.connect.core.media.blackout

import android.net.Uri

import com.google.android.exoplayer2.util.UriUtil
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppConfig
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner

import kotlin.Pair

import blackoutview.StopBlackoutTask

import formatting.describeChannel

import liveplayer.LivePlayer

import media.MediaUris

internal class ApplyBlackoutPolicy(private val controller: BlackoutController) : (Blackout) -> Unit {
  override fun invoke(blackout: Blackout) {
    val epgChannel = controller.epgChannel
    AppLogger.getInstance().debug(
      "BlackoutController", "Applying blackout policy: $blackout for channel: ${epgChannel?.let { describeChannel(it) }}"
    )
    // Read before the flag is overwritten, so the NONE branch can tell a real end of blackout from
    // a NONE that arrives while nothing was blacked out.
    val previouslyBlackedOut = controller.blackedOut
    val type = blackout.type
    // Every type except NONE counts as blacked out, including IMAGE and TEXT overlays.
    controller.blackedOut = type !== Blackout.Type.NONE
    val argument = blackout.argument
    val overlay = controller.target
    // Holds switchMedia's result for MEDIA and for a blackout that ends, true for both overlays,
    // and false for NONE with no prior blackout.
    val isMediaChange = when (type) {
      Blackout.Type.MEDIA -> {
        val mediaId = if (type == Blackout.Type.MEDIA) argument else throw IllegalStateException(
          "Calling getMedia() on non-media type!"
        )
        val mediaOverlay = overlay as LivePlayer.Overlay
        AppLogger.getInstance().mediaStats.setEndReason(MediaStats.EndReason.SYSTEM_INTERRUPT, "blackout_restrictions")
        val player = mediaOverlay.`this$0`
        val contentData = player.contentSource.contentData
        val contentId = if (contentData != null) contentData.getContentId() else ""
        // If the content ID has no text, for example when contentData is null and the ID is "",
        // the request's media ID is used as the stream ID.
        val streamId = if (!AccessibilityTextJoiner.hasText(contentId)) player.mediaRequest.mediaId else contentId
        // The alternate_media_id parameter carries the replacement ID, and the NONE branch later
        // looks for it to restore the original stream.
        val uri = Uri.parse(MediaUris.buildUri(MediaConstants.MEDIA_TYPE.LIVE, streamId, -1L, false)).buildUpon()
          .appendQueryParameter("alternate_media_id", mediaId).build()
        val shouldSwitch = if (player.sessionType === MediaSessionType.MAIN) {
          player.switchMedia(uri, player.mainPlaybackParams)
        } else {
          player.switchMedia(uri, LivePlayer.secondaryPlaybackParams(player))
        }
        shouldSwitch
      }

      Blackout.Type.IMAGE -> {
        val context = controller.context
        if (type != Blackout.Type.IMAGE) {
          throw IllegalStateException("Calling getImageUrl() on non-image type!")
        }
        // An empty argument comes from the MARKER constructor case, so the configured default
        // image is shown instead.
        val imageUrl = if (argument.isEmpty()) {
          AppConfig.getInstance().getString("blackout_default_image")
        } else if (type == Blackout.Type.IMAGE) {
          argument
        } else {
          throw IllegalStateException("Calling getImageUrl() on non-image type!")
        }
        val view = BlackoutOverlayView(Blackout.Type.IMAGE, imageUrl, context)
        (overlay as LivePlayer.Overlay).a(view)
        true
      }

      Blackout.Type.TEXT -> {
        val context = controller.context
        val text = AppManager.dependencies.getLocalizedStrings().getString(R.string.alert_blackout_message)
        val view = BlackoutOverlayView(Blackout.Type.TEXT, text, context)
        (overlay as LivePlayer.Overlay).a(view)
        true
      }

      Blackout.Type.ERROR -> {
        throw IllegalStateException("ERROR state is not allowed in applyPolicy, it is filtered out already")
      }

      Blackout.Type.NONE -> {
        if (previouslyBlackedOut) {
          val player = (overlay as LivePlayer.Overlay).`this$0`
          val blackoutHost = player.blackoutHost
          AppLogger.getInstance().debug("g", "stop black out in " + blackoutHost.label)
          // Stopping the overlay is posted to the host's handler and is not run inline.
          blackoutHost.handler.post(StopBlackoutTask(blackoutHost, 3))

          // After the blackout period ends, switch back to main stream
          val previousAltMediaId = player.mediaRequest.uri.getQueryParameter("alternate_media_id")
          // Only an existing alternate_media_id is stripped; otherwise the current URI is switched
          // to again unchanged.
          val uri = if (AccessibilityTextJoiner.hasText(previousAltMediaId)) UriUtil.removeQueryParameter(
            player.mediaRequest.uri, "alternate_media_id"
          ) else player.mediaRequest.uri
          if (player.sessionType === MediaSessionType.MAIN) {
            player.switchMedia(uri, player.mainPlaybackParams)
          } else {
            player.switchMedia(uri, LivePlayer.secondaryPlaybackParams(player))
          }
        } else {
          false
        }
      }
    }

    // Mark the current program as blacked out in the range checker
    controller.rangeChecker?.apply {
      val latest = this.latestRangeChecked
      val blacked = controller.blackedOut
      // Applies only while blacked out and after a range check has recorded a program.
      if (blacked && latest != null) {
        AppLogger.getInstance().debug(
          BlackoutRangeChecker.TAG,
          "Blackout started! Marking current program as blacked out until it ends! ${
            BlackoutRangeChecker.describeProgram(
              latest.first
            )
          }"
        )
        // Keeps the same program but forces its value to true, so later reads of the pair see the
        // blackout.
        this.latestRangeChecked = Pair(latest.first, true)

        if (!latest.second) {
          // Notify the listener unless the range check already reported a blackout
          this.listener.onBlackoutChecked(true)
        }
      }
    }

    // True for IMAGE and TEXT too, so the bridge is told about overlays as well as stream
    // switches.
    if (isMediaChange) {
      AppLogger.getInstance().debug("BlackoutController", "Media switched to $argument")
      controller.epgChannel?.let {
        val player = (overlay as LivePlayer.Overlay).`this$0`
        // Passes the flag as updated at the start of this call.
        player.serviceBridge.onBlackoutChanged(it, player.sessionType, controller.blackedOut)
      }
    }
  }
}
