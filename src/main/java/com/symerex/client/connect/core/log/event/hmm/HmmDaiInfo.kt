/*
 * Tracks DAI eligibility state, which Gson writes under the SerializedName keys; the setters turn
 * their input into a string or null, and reset clears the state so the object can be reused.
 */
package com.symerex.client.connect.core.log.event.hmm

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

import java.util.Objects

class HmmDaiInfo : BaseEvent() {
  @SerializedName("prog_dai_zone_id") var progDaiZoneId = "NA"
  @SerializedName("is_pdai_eligible") private var isPdaiEligible = "false"
  @SerializedName("last_pdai_error_timestamp") private var lastPdaiErrorTimestamp: Long? = 0

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    } else if (other?.javaClass !== HmmDaiInfo::class.java) {
      return false
    }
    other as HmmDaiInfo
    if (progDaiZoneId != other.progDaiZoneId) {
      return false
    }
    if (isPdaiEligible != other.isPdaiEligible) {
      return false
    }
    if (lastPdaiErrorTimestamp != other.lastPdaiErrorTimestamp) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    return Objects.hash(progDaiZoneId, isPdaiEligible, lastPdaiErrorTimestamp)
  }

  /**
   * The reset values differ from the initial ones: eligibility becomes an empty string rather than
   * "false", and the timestamp becomes null rather than 0.
   */
  fun reset() {
    progDaiZoneId = "NA"
    isPdaiEligible = ""
    lastPdaiErrorTimestamp = null
  }

  fun setIsPdaiEligible(isPdaiEligible: Boolean) {
    this.isPdaiEligible = isPdaiEligible.toString()
  }

  /**
   * Zero, negative and null inputs all become null, so only a positive time is kept; for example,
   * -5 and 0 store null, while 42 stores 42.
   */
  fun setLastPdaiErrorTimestamp(lastPdaiErrorTimestamp: Long?) {
    this.lastPdaiErrorTimestamp = if (lastPdaiErrorTimestamp == null || lastPdaiErrorTimestamp <= 0) null else lastPdaiErrorTimestamp
  }
}
