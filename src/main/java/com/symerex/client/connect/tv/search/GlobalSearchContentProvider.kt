/*
 * Serves search suggestions to the platform's global search through the ContentProvider query
 * interface. When the URI matches, query runs TV, channel, movie and episode searches on a new
 * SearchModel and merges them. It blocks until they finish or time out. Each returned item is
 * turned into a MatrixCursor row holding a title, subtitle, thumbnail, deep link, live flag,
 * duration, year and intent action. getType recognises the same URIs, and insert, update and
 * delete are refused. All other state is created per call, so the only shared data are the
 * constants and the column list.
 */
package com.symerex.client.connect.tv.search

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns._ID
import app.deeplink2.DeepLinkBuilder
import threading.AppSchedulerProvider
import app.tv.filter.PreviewHost
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.core.search.ChannelsErrorFallback
import com.symerex.client.connect.core.search.ContentSectionFilter
import com.symerex.client.connect.core.search.EpisodesErrorFallback
import com.symerex.client.connect.core.search.MoviesErrorFallback
import com.symerex.client.connect.core.search.ProgramSectionFilter
import com.symerex.client.connect.core.search.SearchModel
import com.symerex.client.connect.core.search.SearchModel.SearchSection
import com.symerex.client.connect.core.search.SearchModel.SearchType
import com.symerex.client.connect.core.search.SeriesDetailsLoader
import com.symerex.client.util.StringUtils as CollectionUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class GlobalSearchContentProvider : ContentProvider() {
  override fun onCreate(): Boolean {
    // Instead of returning false, startup throws when there is no context or content resolver.
    if (context == null || context!!.contentResolver == null) {
      throw IllegalStateException("context/content resolver is null?!?")
    } else {
      return true
    }
  }

  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?
  ): Cursor? {
    AppLogger.getInstance().log(LOG_TAG, "query :$uri")
    // The matcher is rebuilt on every call, with the running package name as authority. It accepts
    // the bare suggestion path and that path followed by exactly one more segment.
    val strings = UriMatcher(UriMatcher.NO_MATCH)
    val packageName = context?.packageName
    strings.addURI(packageName, SEARCH_SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST_URI_MATCH_QUERY)
    strings.addURI(packageName, "$SEARCH_SUGGEST_URI_PATH_QUERY/*", SEARCH_SUGGEST_URI_MATCH_QUERY)
    val match: Int = strings.match(uri)
    return when (match) {
      SEARCH_SUGGEST_URI_MATCH_QUERY -> {
        // The search text comes from the first selection argument, not from the URI. With no
        // arguments, an empty string is searched.
        val query =
          if (selectionArgs != null && selectionArgs.size > 0) selectionArgs[0] else ""
        val tvSearchModel = SearchModel(AppManager.dependencies.getProfileManager(), AppSchedulerProvider())
        // Series results are expanded through SeriesDetailsLoader. Unlike the other three streams,
        // this stream has no error fallback of its own here.
        val tvSearches =
          tvSearchModel.search(SearchType.TV, query).flatMap(
            SeriesDetailsLoader(tvSearchModel)
          )

        // Channels only need a cast to SearchSection, while movies and episodes are mapped through
        // their section filters. Each of these three replaces an error with its own fallback, so
        // that one failed search does not end the merge.
        val channelsSearch =
          tvSearchModel.search(SearchType.CHANNELS, query).cast(SearchSection::class.java).onErrorResumeNext(
            ChannelsErrorFallback
          )

        val moviesSearch =
          tvSearchModel.search(SearchType.MOVIES, query).map<SearchSection>(
            ProgramSectionFilter(tvSearchModel)
          ).onErrorResumeNext(
            MoviesErrorFallback
          )

        val episodesSearch =
          tvSearchModel.search(SearchType.EPISODES, query).map<SearchSection>(
            ContentSectionFilter(tvSearchModel)
          ).onErrorResumeNext(
            EpisodesErrorFallback
          )

        // The cursor is created on the first accepted row, so query returns null rather than an
        // empty cursor when no item qualifies.
        var cursor: MatrixCursor? = null
        // The merged searches are collected with a 5 second timeout; a timeout or error keeps
        // the results that arrived before it.
        val searchResults =
          Observable.merge(tvSearches, channelsSearch,
            episodesSearch, moviesSearch).timeout(5, TimeUnit.SECONDS)
            .onErrorComplete()
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
        // Waits for all searches; falls back to an empty list when nothing arrives
        val list = searchResults.toMaybe().blockingGet(emptyList())
        // Every item of every section is checked, and each item yields at most one row.
        for (searchResult in list) {
          for (searchData in searchResult.items) {
            val name = searchData.name
            var subtitle = PreviewHost.buildContentText(searchData)
            val imageURL =
              AppManager.dependencyProvider.getThumbnailProvider().getThumbnailURL(searchData.contentId, 300, 300, true, searchData.imageFormat).toString()
            // The production year is taken by formatting the item through the "{year}" template.
            val productYear = TemplateFormatter.format(searchData, "{year}")
            val runtime = searchData.duration
            var duration: Long = runtime
            // Collection types take the first non-zero runtime of their entries
            when (searchData.contentType.ordinal) {
              // Ordinal 8 scans the children in order and stops at the first non-zero duration.
              // With no children, or with all of them at zero, duration stays 0.
              8 -> {
                val children = searchData.getChildren()
                duration = 0L
                if (CollectionUtils.isNotEmpty(children)) {
                  for (child in children) {
                    duration = child.duration
                    if (duration != 0L) break
                  }
                }
              }
              // Ordinal 9 uses each hinted asset's end_time minus start_time. For example, assets
              // spanning 100 to 100 and 100 to 1900 give 0 and then 1800, so 1800 is kept.
              9 -> {
                val assets = searchData.hintedAssetRefs
                duration = 0L
                if (CollectionUtils.isNotEmpty(assets)) {
                  for (asset in assets) {
                    duration = asset.end_time - asset.start_time
                    if (duration != 0L) break
                  }
                }
              }
              else -> AppLogger.getInstance().logFormat("ContentUtils", "Content runtime {}", runtime)
            }
            // Without a runtime, fall back to the content's duration
            if (duration == 0L) {
              // This second pass starts from the item's own duration. Ordinal 5 switches to the
              // series' latest_duration, and ordinals 8 and 9 switch to ContentUtils.getDuration,
              // so the result can still be 0.
              val contentDuration = searchData.duration
              duration = contentDuration
              when (searchData.contentType.ordinal) {
                5 -> duration = searchData.seriesData.latest_duration
                8, 9 -> duration = ContentUtils.getDuration(searchData)
                else -> AppLogger.getInstance().logFormat("ContentUtils", "Content duration {}", contentDuration)
              }
            }
            val deepLinkUrl = DeepLinkBuilder.buildContentLink(searchData)
            AppLogger.getInstance().log(
              LOG_TAG,
              "getCursor - name :" + name + ", duration: " + duration + ", year: " + productYear +
                ", deeplink Url :" + deepLinkUrl + " "
            )
            // Items without a name, image URL or deep link are only logged and produce no row.
            if (name != null && imageURL != null && deepLinkUrl != null) {
              if (cursor == null) {
                cursor = MatrixCursor(suggestColumns)
              }
              // Values are placed by column name. Any column of suggestColumns not set here,
              // including _ID, stays null.
              val row = cursor.newRow()
              row.add(SearchManager.SUGGEST_COLUMN_TEXT_1, name)
              row.add(SearchManager.SUGGEST_COLUMN_TEXT_2, subtitle)
              row.add(
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                imageURL
              )
              row.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, deepLinkUrl)
              row.add(
                SearchManager.SUGGEST_COLUMN_IS_LIVE,
                if (searchData.isLive) 1 else 0
              ) // Video duration, in milliseconds.
              // For example, a duration of 1800 is written as 1800000.
              row.add(SearchManager.SUGGEST_COLUMN_DURATION, duration * 1000)
              // Content production year
              row.add(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, productYear)
              // Every row carries the same fixed intent action constant.
              row.add(
                SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                GOOGLE_SEARCH_INTENT_ACTION
              )
            }
          }
        }
        cursor
      }
      else -> throw UnsupportedOperationException("Unknown uri: $uri")
    }
  }

  /**
   * Uses the same matcher as query, returns the suggestion MIME type for a match and throws for
   * any other URI.
   */
  override fun getType(uri: Uri): String? {
    val strings = UriMatcher(UriMatcher.NO_MATCH)
    val packageName = context?.packageName
    strings.addURI(packageName, SEARCH_SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST_URI_MATCH_QUERY)
    strings.addURI(packageName, "$SEARCH_SUGGEST_URI_PATH_QUERY/*", SEARCH_SUGGEST_URI_MATCH_QUERY)
    return when (strings.match(uri)) {
      SEARCH_SUGGEST_URI_MATCH_QUERY -> SearchManager.SUGGEST_MIME_TYPE
      else -> throw UnsupportedOperationException("Unknown uri: $uri")
    }
  }

  public override fun update(
    uri: Uri,
    contentValues: ContentValues?,
    s: String?,
    strings: Array<out String>?
  ): Int {
    // The provider is read-only, so update, insert and delete all throw.
    throw UnsupportedOperationException()
  }

  override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
    throw UnsupportedOperationException()
  }

  override fun delete(uri: Uri, s: String?, strings: Array<out String>?): Int {
    throw UnsupportedOperationException()
  }

  companion object {
    private const val LOG_TAG = "GlobalSearchContentProvider"
    private const val SEARCH_SUGGEST_URI_PATH_QUERY = "search/search_suggest_query"
    private const val SEARCH_SUGGEST_URI_MATCH_QUERY = 1
    private const val GOOGLE_SEARCH_INTENT_ACTION = "google_assistent_search_intent_actoin"

    /**
     * This is the full cursor schema handed to MatrixCursor. query fills only the title, subtitle,
     * card image, live flag, year, duration, intent action and intent data columns.
     */
    private val suggestColumns = arrayOf(
      _ID,
      SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
      SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE, SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
      SearchManager.SUGGEST_COLUMN_IS_LIVE, SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
      SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT, SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG,
      SearchManager.SUGGEST_COLUMN_PURCHASE_PRICE, SearchManager.SUGGEST_COLUMN_RENTAL_PRICE,
      SearchManager.SUGGEST_COLUMN_RATING_STYLE, SearchManager.SUGGEST_COLUMN_RATING_SCORE,
      SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, SearchManager.SUGGEST_COLUMN_DURATION,
      SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_DATA,
      SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
      SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    )
  }
}
