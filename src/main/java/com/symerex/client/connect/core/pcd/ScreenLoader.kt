/*
 * Fetches one page of a named screen from the aggregator API and blocks until it arrives.
 * loadScreen gathers request values from screenParamsMap, the dependency provider, user
 * preferences and device info, and sends them in a single getScreenDetails call. If a first-page
 * request fails, it falls back to a Screen stored as JSON in preferences. The screenParams
 * argument is sent separately, flattened into one string by prepareScreenParams.
 */
package com.symerex.client.connect.core.pcd

import app.di2.AppComponent
import app.epg.TaskHandler as AggregatorClient
import app.epg.ProfileDataStore
import app.lineup.LineupUtils
import app.resources.LogHelper
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.BuildInfo
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.UserPreferenceUtils
import com.symerex.client.rest.data.Screen
import com.symerex.client.util.StringUtils
import org.json.JSONObject

/**
 * screenParamsMap supplies lineup, network, person_id, genres, correlator and organization. Any of
 * these keys it lacks is sent as null, except lineup, which falls back to the super aggregator
 * lineup.
 */
class ScreenLoader(private val screenParamsMap: LinkedHashMap<String, String>) {

    private val services = AggregatorClient(10)
    private val dependencyProvider: AppComponent = AppManager.getDependencyProvider()

    fun loadScreen(
        screenName: String,
        pageCursor: String?,
        firstPage: Boolean,
        singlePage: Boolean,
        screenParams: LinkedHashMap<String, String>
    ): Screen {

        val appComponent = dependencyProvider as AppComponent
        // This runs before the try, so a null id throws straight to the caller with no backup
        // fallback, even on the first page.
        val naId = appComponent.account.naId!!
        val userLocation = StringUtils.nullToEmpty(UserPreferenceUtils.userLocation)
        // Page size is sent as a string: "1" for a single page, otherwise the configured
        // first-page or next-page length. For example, a first page with
        // featured_screen_first_page_length set to 20 sends "20".
        val pageLength = when {
            singlePage -> 1.toString()
            firstPage -> appComponent.clientConfig.getInt("featured_screen_first_page_length").toString()
            else -> appComponent.clientConfig.getInt("featured_screen_next_page_length").toString()
        }

        val aggregatorLineup =
            screenParamsMap["lineup"] ?: LineupUtils.getSuperAggregatorLineup()
        val setLineup = if (StringUtils.isNotEmpty(aggregatorLineup)) aggregatorLineup else null

        val setNetwork = screenParamsMap["network"]
        val setPerson = screenParamsMap["person_id"]
        val setGenres = screenParamsMap["genres"]
        // Ratings are sent only when the config flag is on and at least one rating is set, joined
        // with commas, so two ratings A and B give "A,B".
        val ffRating = if (AppManager.getDependencyProvider().clientConfig.getBoolean("filter_by_child_protection_rating")) {
            val currFFRating = StringUtils.join(",", UserPreferenceUtils.childProtectionRatings)
            if (StringUtils.isNotEmpty(currFFRating)) currFFRating else null
        } else null

        LogHelper.ErrorStrings.check()
        val notInHome = !AppManager.getDependencyProvider().profileManager.isUserInHome
        val adTracking = if (ProfileDataStore(0).hasAcceptedAds()) 0 else 1
        val deviceIds = AppManager.getDependencyProvider().deviceIds
        val correlator = screenParamsMap["correlator"]
        val countryCode = ClientUtils.getCountryCode()
        val organization = screenParamsMap["organization"]
        val appLanguage = AppManager.appUtils.language2
        // Falls back to the stored default_locale_language when the app language is empty. A null
        // here throws at the !! in the call below, inside the try.
        val language = if (StringUtils.isEmpty(appLanguage)) AppManager.getDependencyProvider().localStore.getString(
            "default_locale_language"
        ) else appLanguage
        val country = ClientUtils.getCountryOrDefault()
        val locationId = ClientUtils.getLocationId()
        val strScreenParams = prepareScreenParams(screenParams)

        // Only a failing request falls back to the stored backup response.
        return try {
            val profileManager: ProfileManager = services.profileManager
            // blockingFirst holds the calling thread until the first emitted Screen arrives; an
            // error from the call is rethrown into the catch below.
            services.api.getScreenDetails(
                profileManager.activeProfileId,
                screenName,
                naId,
                locationId,
                userLocation,
                profileManager.userRegions,
                setLineup,
                setNetwork,
                ffRating,
                null,
                setGenres,
                setPerson,
                pageCursor,
                pageLength,
                null,
                null,
                notInHome.toString(),
                singlePage,
                "Acme",
                "Entertainment",
                AppManager.appUtils.cachedValue,
                adTracking,
                if (deviceIds.deviceType == DeviceType.FIRE_TV) "afai" else "adid",
                BuildInfo.getVersionName(),
                "292x30",
                AppManager.appUtils.language2,
                countryCode,
                DeviceIds.getManufacturer(),
                DeviceIds.getModel(),
                DeviceIds.getOsVersion(),
                "TMIS",
                correlator,
                organization,
                language!!,
                country!!,
                strScreenParams
            ).blockingFirst()

        } catch (e: Exception) {
            AppLogger.getInstance()
                .error("s", "Exception while loading screen $screenName, ${e.message}")

            // Only the first page has a backup, so later pages rethrow and the caller sees the
            // failure.
            if (!firstPage) {
                throw e
            }

            AppLogger.getInstance().error("s", "Creating backup response for $screenName")
            var response: Screen? = null
            val backupProvider = AppManager.getDependencyProvider().pcdController.get()
            try {
                // The preference holds one JSON object keyed by screen name; when the preference
                // is missing, it parses as the empty object "{}".
                val json = JSONObject(
                    backupProvider.preferenceStore.preferences.getString("pcd_backup_response", "{}")
                )
                // optString returns an empty string for a missing screen, so an absent entry and a
                // parse failure both leave response null.
                response = Gson().getAdapter(ScreenTypeToken()).fromJson(json.optString(screenName))
            } catch (e: Exception) {
                AppLogger.getInstance().error(
                    "PCDBackupResponseProvider",
                    "Exception while loading backup response for screen $screenName, ${e.message}"
                )
            }

            if (response == null) {
                AppLogger.getInstance().error("s", "Backup response not available for $screenName")
                // Here e is the outer request exception, because the inner catch's e is scoped to
                // its own block, so the caller gets the original failure.
                throw e
            }

            AppLogger.getInstance().error("s", "Returning backup response for $screenName")
            response
        }
    }

    private fun prepareScreenParams(screenParams: LinkedHashMap<String, String>): String? {
        var strScreenParams: String? = null
        // Entries are joined in insertion order as key:value, separated by |, so {a=1, b=2} gives
        // "a:1|b:2". Nothing is escaped, and an empty map returns null.
        if (screenParams.isNotEmpty()) {
            val builder = StringBuilder()
            val iterator: MutableIterator<Map.Entry<String, String>> =
                screenParams.entries.iterator()
            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                builder.append(key)
                    .append(":")
                    .append(value)
                if (iterator.hasNext()) {
                    builder.append("|")
                }
            }
            strScreenParams = builder.toString()
        }
        return strScreenParams
    }
}
