package com.symerex.client.connect.core.media.blackout

import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgQueries
import com.symerex.client.connect.core.epg.ProgramEntry
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.util.TimeUtil
import com.symerex.client.connect.core.log.AppLogger

import errors.ErrorAction

import java.util.concurrent.CountDownLatch

import kotlin.Pair

import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Checks over the Range API whether the current program of a channel is blacked out,
 * and reports the result to a [RangeCheckListener].
 */
class BlackoutRangeChecker(
  /**
   * The BlackoutAPI instance used to query the Range API.
   */
  private val blackoutApi: BlackoutAPI,
  /**
   * The Channel to check blackouts for.
   */
  private val channel: Channel,
  listener: BlackoutController
) {

  interface RangeCheckListener {
    /**
     * Called with whether the checked program is blacked out.
     */
    fun onBlackoutChecked(blacked: Boolean)
  }

  /**
   * The listener that will be notified of the results of a call to [checkCurrentProgram].
   */
  val listener: RangeCheckListener = listener

  /**
   * The last program that was checked for blackouts, and the associated blackout value that was returned.
   */
  var latestRangeChecked: Pair<ProgramEntry, Boolean>? = null

  /**
   * The subscription of the running range check, if any.
   */
  var checkSubscription: Subscription? = null

  /**
   * Counted down when a range check completes.
   */
  private val latch: CountDownLatch = CountDownLatch(1)

  /**
   * Checks the current program over Range API. Returns immediately if the channel does not support range checks.
   */
  fun checkCurrentProgram() {
    val finalChannel = channel
    // Unsupported channels get no check and no listener call, and latestRangeChecked keeps its old
    // value.
    if (!ChannelUtils.supportsRangeCheck(finalChannel)) {
      return
    }

    //Attempt to unsubscribe from any existing requests first
    checkSubscription?.unsubscribe()

    //Get the current program
    checkSubscription =
      EpgQueries.currentProgram(finalChannel.channelId).doOnSuccess { currentProgram ->
        // set it as the current program checked immediately, BEFORE we check and update the listener!
        // This is to allow the listener, upon getting the results, to overwrite this value if it so chooses.
        latestRangeChecked = Pair(currentProgram, false)
        // If checkRange then fails, latestRangeChecked stays paired with false and the listener is
        // not called.
        AppLogger.getInstance()
          .debug(TAG, "Running Range check for program ${currentProgram?.let { describeProgram(it) }}")
        }.flatMap { currentProgram ->
        //Begin range check
        blackoutApi.checkRange(
          finalChannel, currentProgram.programData.start_time, currentProgram.programData.end_time
        )
      }.subscribeOn(Schedulers.io()).subscribe({ blacked ->
        AppLogger.getInstance().debug(TAG, "Range check complete. Program is blacked out: $blacked")
        //Set it as the latest program checked
        latestRangeChecked = latestRangeChecked?.first?.let {
          // If latestRangeChecked was cleared meanwhile, it stays null and only the listener
          // learns the result.
          Pair(it, blacked)
        }

        // The latch starts at one, so only the first completed check releases it. Later countDown
        // calls change nothing.
        latch.countDown()
        // No observeOn is applied, so the listener runs on the thread that emitted the result, not
        // the caller's thread.
        this.listener.onBlackoutChecked(blacked)
      }, ErrorAction(8))
  }

  override fun toString(): String {
    return "BlackoutRangeChecker(Channel=${channel.displayName}, LatestRangeChecked=(Program:${latestRangeChecked?.first?.let {
      describeProgram(
      it
    )
    }},Value:${latestRangeChecked?.second}))"
  }

  companion object {

    //Shared logging tag between the BlackoutRangeChecker object itself and anonymous objects made from it
    internal const val TAG = "BlackoutRangeChecker"

    fun describeProgram(program: ProgramEntry): String {
      // Program times are in seconds and formatTime takes milliseconds, e.g. 3600 becomes 3600000.
      return "[Name:${program.programData.name}, Time: ${TimeUtil.formatTime(program.programData.start_time * 1000)}-${
        TimeUtil.formatTime(
          program.programData.end_time * 1000
        )
      }, ID:${program.programData.id}]"
    }
  }
}
