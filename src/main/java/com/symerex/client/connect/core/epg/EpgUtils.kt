package com.symerex.client.connect.core.epg

import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.TimeUtils
import app.di2.AppComponent
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedList

object EpgUtils {

  /**
   * Times are in seconds. rangeStart and itemCount describe the replaced slice of the row before
   * the update, and resultSize is that slice's length after it.
   */
  class ProgramBlockDiff {
    var startTime: Long = 0
    var endTime: Long = 0
    @JvmField
    var itemCount = 0
    @JvmField
    var resultSize = 0
    @JvmField
    var rangeStart = 0

    override fun toString(): String {
      // startTime and endTime are seconds, so both are scaled by 1000 to get the milliseconds the
      // formatters take.
      return "Data diff for Time: ${TimeUtils.formatMillis(startTime * 1000, "MMM dd")} ${TimeUtils.formatDate("h:mm", Date(startTime * 1000))} - ${TimeUtils.formatDate("h:mm", Date(endTime * 1000))} Range Modified starting at: $rangeStart to item ${rangeStart + itemCount}"
    }
  }

  val PROGRAM_ORDER: Comparator<EpgSeriesEntry> =
    Comparator { first, second -> first.programData.startTime.compareTo(second.programData.startTime) }

  fun createLiteProgram(startTimeSec: Long, name: String?, durationSec: Long, channelNumber: String?):
      LiteProgramData {
    val program = LiteProgramData()
    program.id = buildProgramId(startTimeSec, durationSec, channelNumber)
    program.name = name.orEmpty()
    program.seriesName = AppManager.dependencies.getLocalizedStrings().getString(R.string.tba_series)
    program.channelId = channelNumber.orEmpty()
    program.startTime = startTimeSec
    program.endTime = startTimeSec + durationSec

    return program
  }

  /**
   * Equal slots give equal ids, which lets groupProgramsByChannel drop duplicates. Example: start
   * 1800, duration 1800, channel "12" gives "_tba_1800_1800_12"; with no channel text it gives
   * "_tba_1800_1800".
   */
  fun buildProgramId(startTimeSec: Long, durationSec: Long, channelNumber: String?): String {
    val programId = StringBuilder("_tba_")
      .append(startTimeSec).append("_")
      .append(durationSec)
      .toString()
    return if (com.symerex.client.util.StringUtils.hasText(channelNumber)) programId + "_" + channelNumber else programId
  }

  /*
   * Placeholder program for a time slot without programming data
   */
  @JvmStatic
  fun createTbaProgram(startTimeSec: Long, durationSec: Long, channelNumber: String?): ProgramData {
    return createProgramData(
      startTimeSec,
      AppManager.dependencies.getLocalizedStrings().getString(R.string.no_programming_available),
      durationSec,
      channelNumber
    )
  }

  fun createProgramData(
    startTimeSec: Long,
    name: String?,
    durationSec: Long,
    channelNumber: String?
  ): ProgramData {
    val data = ProgramData()
    data.id = buildProgramId(startTimeSec, durationSec, channelNumber)
    data.name = name
    data.series_name = AppManager.dependencies.getLocalizedStrings().getString(R.string.tba_series)
    data.channel_id = channelNumber
    data.start_time = startTimeSec
    data.start_of_availability = startTimeSec
    data.end_time = startTimeSec + durationSec
    data.duration = durationSec
    data.category = listOf("movies")

    //TBA content uses data from channel if possible
    if (com.symerex.client.util.StringUtils.hasText(channelNumber)) {
      // Throws ClassCastException if the component is not an AppComponent.
      val appComponent = AppManager.dependencyProvider.component as AppComponent
      appComponent.epgRepository.getChannel(channelNumber)?.let { channel ->
        data.drm_rights = channel.drmRights
        data.linked_channel_number = channel.channelNumber
        data.sku_ids = channel.skuIds
        channel.channelData.let { channelStaticData ->
          data.offers = channelStaticData.offers
          data.is_catchup_enabled = channelStaticData.is_catchup_enabled
          data.is_timeshift_enabled = channelStaticData.is_timeshift_enabled
        }
      }
    }

    return data
  }

  /**
   * Expects the list sorted by start time, because the first live item ending after the program's
   * start decides the result. Example: for a program 10:15-10:45, an item 11:00-11:30 gives -1,
   * and an item 10:00-10:30 gives its index.
   */
  fun findOverlapIndex(program: EpgSeriesEntry, list: List<EpgSeriesEntry>): Int {

    for (i in list.indices) {
      val itemData = list[i]
      if (!itemData.isLive()) {
        //Tba program that has the note that there are no programs
        //Give up if it starts at the same time
        // Search further if not
        if (itemData.programData.startTime == program.programData.startTime) {
          return -1
        }
      }
      else if (itemData.programData.endTime > program.programData.startTime) {
        if (itemData.programData.startTime >= program.programData.endTime) {
          return -1
        }
        return i
      }
    }

    return -1
  }

  /**
   * @return the index of the first live item from offset that ends at or after the program, otherwise
   * the last live item found in @param list, or -1 if there is none
   */
  fun findEndIndex(program: EpgSeriesEntry, list: List<EpgSeriesEntry>, offset: Int): Int {
    var endIndex = -1
    for (i in offset until list.size) {
      val itemData = list[i]

      if (itemData.isLive()) {
        endIndex = i
        //If item only overlaps partially, the end index will be the current one
        if (itemData.programData.endTime >= program.programData.endTime) {
          return i
        }
      }
    }

    return endIndex
  }

  /**
   * Live entries get a 30 minute placeholder aligned down to the half hour, so a 10:47 start
   * becomes 10:30 for 1800 s. The placeholder is built on the calling thread, before subscribeOn
   * applies.
   */
  @JvmStatic
  fun loadProgramBlock(program: EpgSeriesEntry): Single<EpgProgramEntry> {
    val epgRepo =
      (AppManager.dependencyProvider.component as AppComponent).epgRepository

    //Fetch a TBA placeholder or the stored program depending on the item content type
    val block = if (program.isLive()) Single.just(
      createTbaProgram(
        TimeUtils.roundDownToMinutes(30, program.programData.startTime),
        30 * 60L,
        program.programData.channelId
      )
    ) else epgRepo.loadProgram(program.programData.id)

    return block
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .map { programData -> EpgProgramEntry(programData) }
  }

  /**
   * Each map value contributes only its first program, and values with no programs are dropped.
   */
  @JvmStatic
  fun loadProgramsForChannel(sourceId: String?): Single<List<ProgramData>> {
    val timePeriodRequiredSec = TimeUtils.currentTimeSec()

    val epgRepository =
      (AppManager.dependencyProvider.component as AppComponent).epgRepository

    return epgRepository.loadPrograms(
      timePeriodRequiredSec,
      sourceId,
      false
    )
      .map { hashMap -> hashMap.values.toList().mapNotNull { it.getProgramDataMap().values.firstOrNull() } }
  }

  /**
   * Returns null only for malformed JSON; other exceptions propagate. The list may hold null
   * elements, because the element type is nullable.
   */
  internal fun readEpgRefreshRanges(): List<EPGRefreshRangeConfig>? {
    try {
      val clientConfig = AppManager.dependencies.clientConfig
      val configType =
        object : TypeToken<ArrayList<EPGRefreshRangeConfig?>?>() {}.type

      val jsonArray = clientConfig.getJsonArray("epg_refresh_hour_range")
      return Gson().fromJson<List<EPGRefreshRangeConfig>>(
        jsonArray.toString(),
        configType
      )
    } catch (excp: JsonSyntaxException) {
      AppLogger.getInstance().error("EPG Config", "Exception while reading EPG refresh config")
      return null
    }

  }

  /**
   * The result follows the order of channelNumbers. Programs whose channel is not listed are
   * dropped. Within a channel the first program with a given id wins, and programs without an id
   * are always added.
   */
  fun groupProgramsByChannel(
    channelNumbers: List<String>,
    programs: List<LiteProgramData>
  ): ArrayList<List<EpgSeriesEntry>> {
    val channelProgramsMap = HashMap<String, ArrayList<EpgSeriesEntry>>(channelNumbers.size)

    for (channelNumber in channelNumbers) {
      channelProgramsMap[channelNumber] = ArrayList()
    }

    // Iterate the programs and group by the associated channel ids
    for (program in programs) {
      val channelNumber: String? = program.channelId
      val channelPrograms = channelProgramsMap[channelNumber]
      channelPrograms?.apply {
        val itemId = program.id

        //Only add it if there are no series or that program instance wasn't already added
        if (com.symerex.client.util.StringUtils.isEmpty(this) || com.symerex.client.util.StringUtils.isTextEmpty(itemId)
          ||
          !this.any { it.programData.id == itemId }) {
          this.add(EpgSeriesEntry(program))
        }
      }
    }

    // Sort programs within a channel based on their start time
    val sortedProgramList = ArrayList<List<EpgSeriesEntry>>(channelNumbers.size)
    for (channelNumber in channelNumbers) {
      val programData = channelProgramsMap[channelNumber]
      if (programData != null) {
        // Sorts in place. The sort is stable, so programs with equal start times keep their
        // arrival order.
        Collections.sort(programData, PROGRAM_ORDER)
        sortedProgramList.add(programData)
      }
    }
    return sortedProgramList
  }

  /**
   * Most strict way of knowing if the current channel can be played in this platform/device.
   *
   * @param channel - channel to verify whether the user has rights, its media class and out of home limitations.
   * @return true if allowed to be played.
   */
  @JvmStatic
  fun isChannelPlayable(channel: Channel?): Boolean {
    var canPlayChannel = false

    channel?.let { chan ->
      val mediaClass = chan.mediaClass
      if (com.symerex.client.util.StringUtils.hasText(mediaClass)) {
        val unsupportedMediaClasses =
          AppManager.dependencies.clientConfig
            .getJsonArray(
              "linear_ott_media_class"
            )

        var index = 0
        while (index < unsupportedMediaClasses.length()) {
          if (unsupportedMediaClasses.optString(index) == mediaClass) {
            return false
          }
          index++
        }
      }

      val userHasRights = ClientUtils.isChannelPurchased(chan)
      val isOutOfHome = ClientUtils.isOutOfHome()

      AppManager.dependencies.deviceProfile()
      AppManager.dependencies.deviceProfile().deviceType

      AppLogger.getInstance().debug(
        "EPG",
        "channel number {} we have rights == {}, outOfHome == {} OOHEnabled == {} isChannelPlayableInCurrentDMA == {}",
        chan.channelNumber, userHasRights, isOutOfHome, chan.outOfHomePlaybackEnabled, false
      )

      // Needs rights, plus either out-of-home support or being at home.
      canPlayChannel = userHasRights && (chan.outOfHomePlaybackEnabled || !isOutOfHome)
    }

    return canPlayChannel
  }

  /**
   * subList is a view, so every removal and insertion below rewrites channelInfo.programs itself.
   */
  fun computeRowDiff(channelInfo: ChannelInfo, list: List<EpgSeriesEntry>): ProgramBlockDiff? {
    val channelPrograms = channelInfo.programs

    //Try to find the range that overlaps with privoded data
    var overlapStart = -1
    // The first update entry that overlaps the row fixes the start of the replaced range. If none
    // overlaps, the row is left untouched.
    for (overlapingProgram in list) {
      overlapStart = findOverlapIndex(overlapingProgram, channelPrograms)
      if (overlapStart > -1) {
        break
      }
    }

    //Do not update if there was no overlap
    if (overlapStart == -1) {
      return null
    }

    val result =
      ProgramBlockDiff()

    // The range ends at the item covering the last update entry. overlapStart points at a live
    // item, so this is never -1.
    val overlapEnd =
      findEndIndex(list[list.size - 1], channelPrograms, overlapStart)

    result.startTime = channelPrograms[overlapStart].programData.startTime
    result.endTime = channelPrograms[overlapEnd].programData.endTime
    result.itemCount = overlapEnd - overlapStart + 1
    result.rangeStart = overlapStart

    //Replace old data that falls within the provided time range for each channel
    val replacedSubList = channelPrograms.subList(overlapStart, overlapEnd + 1)

    //Filling the void if there are gaps
    val voidName = AppManager.dependencies.getLocalizedStrings()
      .getString(R.string.no_programming_available)

    // Example: if the slice is one item 10:00-11:00 and the update is 10:15-10:45, the slice
    // becomes a void 10:00-10:15, the update, then a void 10:45-11:00.
    for (newProgram in list) {
      val insertIndex =
        findOverlapIndex(newProgram, replacedSubList)

      if (insertIndex == -1) {
        continue
      }

      val endOfReplacedIndex =
        findEndIndex(newProgram, replacedSubList, insertIndex)

      val gapStart = replacedSubList[insertIndex].programData.startTime
      val gapEnd = replacedSubList[endOfReplacedIndex].programData.endTime

      //Clean programs that bottom of the range with the new program
      for (i in 0..endOfReplacedIndex - insertIndex) {
        replacedSubList.removeAt(insertIndex)
      }

      //Add the new program
      replacedSubList.add(insertIndex, newProgram)

      //Append a void item after it if there is more
      if (gapEnd > newProgram.programData.endTime) {
        val fillerItem = EpgSeriesEntry(
          newProgram.programData.endTime,
          voidName,
          gapEnd - newProgram.programData.endTime,
          newProgram.programData.channelId
        )
        if (insertIndex + 1 >= replacedSubList.size) {
          replacedSubList.add(fillerItem)
        }
        else {
          replacedSubList.add(insertIndex + 1, fillerItem)
        }
      }

      //Prepend a void item before it if started later after void start
      if (gapStart < newProgram.programData.startTime) {
        replacedSubList.add(
          insertIndex,
          EpgSeriesEntry(
            gapStart,
            voidName,
            newProgram.programData.startTime - gapStart,
            newProgram.programData.channelId
          )
        )
      }
    }

    result.resultSize = replacedSubList.size
    return result
  }

  /**
   * Analyzes all program updates and converts them into a set of diff descriptors.
   * The interval of data is covered within the program entries being adjusted.
   * If there was no need to update a certain program block, it maps to null in the result.
   */
  @JvmStatic
  @Synchronized
  fun computeDiffs(
    channelInfos: LinkedList<ChannelInfo>,
    updates: ArrayList<List<EpgSeriesEntry>>
  ): HashMap<String, ProgramBlockDiff?> {
    val result = HashMap<String, ProgramBlockDiff?>()

    for (dataDiff in updates) {
      var channelNumber: String? = null

      // The first entry with a channel id names the channel for the whole update.
      for (el in dataDiff) {
        if (com.symerex.client.util.StringUtils.hasText(el.programData.channelId)) {
          channelNumber = el.programData.channelId
          break
        }
      }

      var channelFound: ChannelInfo? = null

      for (channelInfo in channelInfos) {
        if (channelInfo.channelId == channelNumber) {
          channelFound = channelInfo
          break
        }
      }

      //If there is a CI item that needs to be modified, atempt to identify a cell range for update
      channelFound?.let {
        if (com.symerex.client.util.StringUtils.isNotEmpty(dataDiff)) {
          // A second update for the same channel is dropped before it edits the row.
          if (result.containsKey(channelNumber)) {
            AppLogger.getInstance()
              .warn(
                "EPG_Data",
                "The same channel: {} should not have 2 program block updates at once. : {} ",
                result.keys, channelNumber
              )

            //Continue, maybe further searches will be useful
            return@let
          }

          val diff = computeRowDiff(it, dataDiff)

          //Diff may be undefined if there were no changes needed for a certain block.
          result[channelNumber!!] = diff
        }
      }
    }

    return result
  }

  /** The program on air now on the channel (a TBA placeholder where the guide has none). */
  fun getCurrentProgram(channelId: String): Single<EpgProgramEntry> =
    (AppManager.dependencyProvider.component as AppComponent).epgRepository
      .getProgramAt(TimeUtils.currentTimeSec(), channelId, true)
      .map { EpgProgramEntry(it) }

  /** The full program of a guide entry, for the inline info. */
  fun loadProgramDetails(program: EpgSeriesEntry): Single<EpgProgramEntry> = getProgramDetails(LiteProgramQuery(program.data))

  /** The full program that a lite guide entry stands for. */
  fun getProgramDetails(query: LiteProgramQuery): Single<EpgProgramEntry> =
    (AppManager.dependencyProvider.component as AppComponent).epgRepository
      .loadProgram(query.liteProgram.id)
      .map { EpgProgramEntry(it) }

  /**
   * The guide's programs of a batch as grid rows: one list per channel of [channelIds]
   * (comma-separated, in that order), each program as its lite form (see groupProgramsByChannel).
   */
  @JvmStatic
  fun toEpgPrograms(channelIds: String, programs: List<ProgramData>?): ArrayList<List<EpgSeriesEntry>> =
    groupProgramsByChannel(
      channelIds.split(",").filter { it.isNotEmpty() },
      programs.orEmpty().map { toLiteProgram(it) }
    )

  /** A program's guide fields in the form the grid keeps (LiteProgramData). */
  @JvmStatic
  fun toLiteProgram(program: ProgramData): LiteProgramData =
    LiteProgramData().apply {
      id = program.id.orEmpty()
      name = program.name.orEmpty()
      startTime = program.start_time
      endTime = program.end_time
      category = program.category.orEmpty()
      childProtectionRating = program.child_protection_rating.orEmpty()
      genreList = program.genre_list.orEmpty()
      channelId = program.channel_id.orEmpty()
      isRepeat = program.is_repeat
      seriesId = program.series_id.orEmpty()
      seriesName = program.series_name.orEmpty()
    }
}
