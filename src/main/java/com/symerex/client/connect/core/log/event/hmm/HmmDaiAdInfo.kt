/*
 * Holds one ad record whose fields Gson writes under their SerializedName keys, and gives it value
 * equality, so two records match only when all fourteen fields match. HmmDaiAdsEvent puts an
 * instance of it into its payload.
 */
package com.symerex.client.connect.core.log.event.hmm

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

import java.util.Objects

/**
 * Durations and start times are Long, the planned and received ad counts for the break are Int,
 * and the ids, URLs and session type are plain strings; none of them has a setter here.
 */
class HmmDaiAdInfo(
    @SerializedName("ad_event") private var adEvent: String,
    @SerializedName("ad_break_duration") private var adBreakDuration: Long,
    @SerializedName("ad_duration") private var adDuration: Long,
    @SerializedName("action_duration") private var actionDuration: Long,
    @SerializedName("ad_break_start_time") private var adBreakStartTime: Long,
    @SerializedName("ad_start_time") private var adStartTime: Long,
    @SerializedName("action_start_time") private var actionStartTime: Long,
    @SerializedName("total_planned_ads_in_break") private var totalPlannedAdsInBreak: Int,
    @SerializedName("total_received_ads_in_break") private var totalReceivedAdsInBreak: Int,
    @SerializedName("ad_break_id") private var adBreakId: String,
    @SerializedName("hmm_dai_ad_id") private var hmmDaiAdId: String,
    @SerializedName("hmm_dai_playback_session_id") private var hmmDaiPlaybackSessionId: String,
    @SerializedName("ad_action_urls") private var adActionUrls: String,
    @SerializedName("player_session_type") private var playerSessionType: String
) : BaseEvent() {

  /**
   * An exact class check rejects null and subclasses; fields are then compared in declaration
   * order, returning false at the first difference, with numbers compared by value and strings by
   * content.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    } else if (other?.javaClass !== HmmDaiAdInfo::class.java) {
      return false
    }
    other as HmmDaiAdInfo
    if (adEvent != other.adEvent) {
      return false
    }
    if (adBreakDuration != other.adBreakDuration) {
      return false
    }
    if (adDuration != other.adDuration) {
      return false
    }
    if (actionDuration != other.actionDuration) {
      return false
    }
    if (adBreakStartTime != other.adBreakStartTime) {
      return false
    }
    if (adStartTime != other.adStartTime) {
      return false
    }
    if (actionStartTime != other.actionStartTime) {
      return false
    }
    if (totalPlannedAdsInBreak != other.totalPlannedAdsInBreak) {
      return false
    }
    if (totalReceivedAdsInBreak != other.totalReceivedAdsInBreak) {
      return false
    }
    if (adBreakId != other.adBreakId) {
      return false
    }
    if (hmmDaiAdId != other.hmmDaiAdId) {
      return false
    }
    if (hmmDaiPlaybackSessionId != other.hmmDaiPlaybackSessionId) {
      return false
    }
    if (adActionUrls != other.adActionUrls) {
      return false
    }
    if (playerSessionType != other.playerSessionType) {
      return false
    }
    return true
  }

  /**
   * Hashes the same fourteen fields that equals compares, so equal records always share a hash;
   * Objects.hash boxes the numbers and combines the values in this order.
   */
  override fun hashCode(): Int {
    return Objects.hash(
        adEvent,
        adBreakDuration,
        adDuration,
        actionDuration,
        adBreakStartTime,
        adStartTime,
        actionStartTime,
        totalPlannedAdsInBreak,
        totalReceivedAdsInBreak,
        adBreakId,
        hmmDaiAdId,
        hmmDaiPlaybackSessionId,
        adActionUrls,
        playerSessionType)
  }
}
