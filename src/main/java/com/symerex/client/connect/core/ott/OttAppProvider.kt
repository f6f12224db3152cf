package com.symerex.client.connect.core.ott

import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.LogErrorAction as ErrorAction
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.networks.ApiCall
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OttApp
import app.lineup.UnselectedOttApps as ConnectTester
import app.lineup.ProfileChangeListener as ProfileChangeHandler
import com.symerex.client.rest.data.OttProviderData
import debug.DebugFlags
import app.di2.AppComponent as AppComponentImpl
import rx.Single
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.android.schedulers.AndroidSchedulers
import java.util.SortedSet
import java.util.concurrent.TimeUnit

class OttAppProvider(
  val profileManager: ProfileManager,
  private val clientConfig: ClientConfig
) {

  private var providersLoaded = false

  /** True once a provider list has been applied. */
  val isReady: Boolean
    get() = providersLoaded

  private var appsById = mapOf<String, OttApp>()

  private var userSelectableApps = listOf<OttApp>()

  private var unselectedAppIds: SortedSet<String> = sortedSetOf()

  internal var unselectedConfig: ConnectTester? = null

  private val refreshSubject = PublishSubject.create<List<OttProviderData>>()

  private var profileSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

  private var refreshSubscription: Subscription? = null

  init {
    // Listen for profile changes when provider selection is supported and enabled
    if (OttUtils.isProviderSelectionSupported()) {
      // A debug override, when set, takes precedence over the feature flag.
      val providerSelectionEnabled = if (DebugFlags.providerSelection.isOverridden()) {
        DebugFlags.providerSelection.value()
      } else {
        FeatureFlags.providerSelection
      }
      if (providerSelectionEnabled) {
        profileSubscription?.dispose()
        profileSubscription = profileManager.profileChangedObservable
          .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(ProfileChangeHandler(this@OttAppProvider))
      }
    }

    refreshSubscription?.unsubscribe()
    refreshSubscription = null
    // Only the first refresh request in each one-minute window starts a fetch; later requests in
    // that window are dropped, not queued.
    refreshSubscription = refreshSubject.throttleFirst(1, TimeUnit.MINUTES, Schedulers.computation())
      .subscribeOn(Schedulers.io())
      .flatMap({
          AppLogger.instance().log(LOGGING_TAG, "Refreshing Providers list")
          val coreServices = componentImpl.getRestClient().coreServices
          // A failed fetch is logged and skipped, so the refresh stream stays subscribed.
          Single.create(ApiCall(1, coreServices, this)).toObservable()
            .doOnError(ErrorAction(9)).onErrorResumeNext(rx.Observable.empty())
      })
      .map(
        { data: List<OttProviderData> ->
          data.associateBy { it.id }
        }
      )
      .filter { appsMap -> appsMap.keys.toSet() != appsById.keys.toSet() }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ appsMap ->
      AppLogger.instance().log(LOGGING_TAG, "Updating Providers list")
      // Reached only when the fetched id set differs from the current one, so a list with the same
      // ids but new names or images is not applied.
      applyProviderList(appsMap.values.toList())
      componentImpl.providerListListener().onProvidersChanged()
    }, ErrorAction(9))
  }

  private val componentImpl: AppComponentImpl
    get() = AppManager.appComponent as AppComponentImpl

  fun getPrimaryImage(appId: String): ImageData? {
    val app = appsById[appId]
    // An unknown id requests a refresh and returns null for now; getIconImage does not refresh.
    if (app == null) {
      requestRefresh()
      return null
    }
    return app.images?.firstOrNull { it.name == ImageName.PRIMARY.label }
  }

  /** The logo of the provider's app, null for an unknown provider or one without a logo. */
  fun getLogo(providerId: String?): ImageData? {
    val app = appsById[providerId ?: return null] ?: return null
    return app.images?.firstOrNull { it.name == ImageName.LOGO.label }
  }

  /** The provider apps by id. */
  val apps: Map<String, OttApp>
    get() = appsById

  fun getIconImage(appId: String): ImageData? {
    val app = appsById[appId] ?: return null
    return app.images?.firstOrNull { it.name == ImageName.ICON.label }
  }

  fun getProviderName(providerId: String): String {
    return appsById[providerId]?.name
      ?: ""
  }

  /** The lineup type of a provider ("" for an unknown id, which then takes the default entries). */
  fun getLineupType(providerId: String): String {
    return appsById[providerId]?.type ?: ""
  }

  /**
   * Parses the supported provider types from the client config.
   */
  fun getSupportedProviderTypeConfig(): SupportedProviderTypeConfig {
    val json = clientConfig.getString("supported_provider_type")
    return GsonBuilder().create().fromJson(json, SupportedProviderTypeConfig::class.java)
  }

  /**
   * Unlike the refresh stream, this applies every fetched list, unthrottled, even when the ids are
   * unchanged.
   */
  fun loadProvidersList(): Single<List<OttApp>> = rxProvidersList
    .map {
        applyProviderList(it)
        userSelectableApps
      }

  fun requestRefresh() {
    AppLogger.instance()
      .log(LOGGING_TAG, "Requesting Providers refresh")
    // The emitted list is only a trigger; the refresh stream ignores its value.
    refreshSubject.onNext(emptyList())
  }

  /**
   * Returns the media whose provider is not user selectable or is unselected, sorted.
   */
  fun filterUnselectedMedia(mediaData: ArrayList<MediaData>): List<MediaData> {
    val out = ArrayList<MediaData>()
    mediaData.forEach { media ->
      val app = appsById[media.providerId]
      // Media is kept if its provider is known and not user selectable, or is in the unselected
      // set.
      if ((app != null && !app.isUserSelectable) || unselectedAppIds.contains(media.providerId)) {
        out.add(media)
      }
    }
    return out.sortedWith(MediaDataComparator(this))
  }

  private val rxProvidersList: Single<List<OttProviderData>>
    get() {
      AppLogger.instance().log(LOGGING_TAG, "Load Providers list")
      val coreServices = componentImpl.getRestClient().coreServices
      return Single.create(ApiCall(1, coreServices, this))
        .subscribeOn(Schedulers.io())
    }

  private fun applyProviderList(data: List<OttProviderData>) {
    // Replaces the whole map; for duplicate ids associateBy keeps the last entry.
    appsById = data.map { OttApp(it) }
      .associateBy { it.id }
    userSelectableApps = appsById.values.filter { it.isUserSelectable }.sortedWith(
      ProviderComparator()
    )
    // Re-applied so the unselected set and selection flags match the new list.
    applyUnselectedIds(unselectedConfig)
    // An empty list leaves the flag as it was; nothing here resets it to false.
    if (appsById.isNotEmpty()) {
      providersLoaded = true
    }
  }

  /** The unselected-providers setting of the active profile, as ForwardingCallback (kind 0) stores it. */
  var epgBatch: ConnectTester?
    get() = unselectedConfig
    set(value) {
      unselectedConfig = value
    }

  /** The active profile's unselected-providers setting was read: it takes effect. */
  fun onEpgBatchLoaded(config: ConnectTester?) = applyUnselectedIds(config)

  internal fun applyUnselectedIds(config: ConnectTester?) {
    when (config) {
      null -> {
        // With no config loaded, every known app counts as unselected.
        unselectedAppIds = appsById.keys.toSortedSet()
      }
      else -> {
        val unselected = config.unselectedExternalProviderIds
        // Apps whose external id is not in the config list go into the unselected set.
        unselectedAppIds = appsById.keys
          .filter { getExternalProviderId(it) !in unselected }
          .toSortedSet()
        // Each listed external id clears the selected flag on its matching user-selectable app.
        unselected.forEach { externalId ->
          val appId = appsById.values.firstOrNull { it.externalProviderId == externalId }?.id
            ?: ""
          userSelectableApps.firstOrNull { it.id == appId }?.setSelected(false)
        }
      }
    }
  }

  /**
   * An unknown id or a null external id requests a refresh and returns "".
   */
  fun getExternalProviderId(appId: String): String {
    appsById[appId]?.externalProviderId?.let { return it }
    requestRefresh()
    return ""
  }

  // ---------------------------------------------------------------------
  // region ENUMS
  // ---------------------------------------------------------------------

  enum class ImageName(val label: String) {
    LOGO("logo"),
    PRIMARY("primary"),
    SECONDARY("secondary"),
    ICON("icon")
  }

  // ---------------------------------------------------------------------
  // endregion ENUMS
  // ---------------------------------------------------------------------
  companion object {
    private const val LOGGING_TAG = "OttAppProvider"

    /** Puts [providers] (OttProviderData) in place as the provider list of [provider]. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun updateProviders(provider: OttAppProvider, providers: List<Any?>) {
      provider.applyProviderList(providers as List<OttProviderData>)
    }
  }

  /** Where the provider list places the provider with that id, or null for an unknown id. */
  fun getDisplayOrder(providerId: String?): Int? = appsById[providerId]?.displayOrder

  /** The provider apps by id ([apps], as the lineup helpers read them). */
  val ottApps: Map<String, OttApp>
    get() = appsById

  /** Fetches the provider list again (see [requestRefresh]), e.g. when an unknown provider id turns up. */
  fun loadOttApps() = requestRefresh()

  /** The ids of the providers whose content is listed in the "bte2" lineup. */
  val bte2Providers: List<String>
    get() = appsById.values.filter { it.getLineup()?.contains("bte2") == true }.map { it.getId() }

  /** The app id of a provider that content names by its external provider id; an app id is returned as it is. */
  fun resolveProviderId(providerId: String?): String? {
    if (providerId == null || appsById.containsKey(providerId)) {
      return providerId
    }
    return appsById.values.firstOrNull { it.externalProviderId == providerId }?.id ?: providerId
  }

  /** The provider's name as the analytics payloads report it ([getProviderName]; "" for an unknown or missing id). */
  fun getDisplayName(providerId: String?): String = if (providerId == null) "" else getProviderName(providerId)

  /**
   * The media of an item that the exclusive content check keeps ([filterUnselectedMedia]: those of
   * providers the user cannot select or has not selected), in provider display order.
   * app.lineup.LineupUtils.getExclusiveMedia takes the first.
   */
  fun getExclusiveMediaList(mediaData: MutableList<MediaData>): List<MediaData> = filterUnselectedMedia(ArrayList(mediaData))

  /** The provider apps that the last [populateServiceInfo] found, in the order asked. */
  var result: List<OttApp> = emptyList()

  /**
   * Looks up the provider apps of [appIds] (unknown ids are skipped) into [result]; its only user is
   * BlackoutSourceFunction's last arm, which maps a list of provider ids to their apps.
   */
  fun populateServiceInfo(appIds: List<String>) {
    result = appIds.mapNotNull { appsById[it] }
  }
}
