/*
 * Packs several unrelated roles into one leanback header whose three untyped slots (source, store,
 * listener) are cast to whatever the chosen constructor put in them. The channel-selection
 * constructor fills store with an id-to-channel map and listener with the chosen ids. The ads
 * constructor holds localized strings, a file handler and the profile manager, and reads and
 * writes per-account consent JSON. The recent-search constructor holds the profile manager,
 * preferences and an optional result listener, and the others hold a DMA API, template parts or
 * views. Each method works only on an instance built by its matching constructor, because the
 * casts throw on any other contents.
 */
package app.epg

import android.view.View
import androidx.leanback.widget.HeaderItem
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.legal.PersonalizedAdsUserSetting
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.context.UpdateCustomDataEvent
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.DmaServiceApi
import com.symerex.client.rest.data.ChannelData
import app.core.CallbackHandler
import app.di3.MultiTypeHandler
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import io.reactivex.rxjava3.core.Single as DmaSingles
import app.ui.search.ResultListener
import app.disk.LocalizedStrings

/**
 * General-purpose holder whose three slots are used differently by each constructor. Built from a
 * name (the (name, kind) constructor) it is the header of a leanback row, named by that name.
 */
open class ProfileDataStore(
    val source: Any?,
    @JvmField var store: Any?,
    @JvmField var listener: Any?,
) : HeaderItem(source as? String) {

    /**
     * Ads-consent mode: source resolves the consent text, store reads and writes files, and
     * listener supplies the account id; kind is not read.
     */
    constructor(kind: Int) : this(
        AppManager.dependencyProvider.getLocalizedStrings(),
        MultiTypeHandler(0),
        AppManager.dependencyProvider.getProfileManager()
    ) {
        // The primary constructor has already filled the slots by now, so getAccountId can read
        // the profile manager in listener.
        val prefs = store as MultiTypeHandler
        // Remove the agreement file written by the older format
        prefs.deleteFile("personalized_ads_agreement_" + getAccountId() + ".json")
    }

    /**
     * Channel-selection mode: source keeps the offered channels as a list, store maps id to
     * channel, and listener holds the chosen ids.
     */
    constructor(
        availableChannels: Collection<ChannelData?>,
        selectedChannelIds: Collection<String?>
    ) : this(
        availableChannels.toList(),
        LinkedHashMap<String, ChannelData>(),
        LinkedHashSet<String>()
    ) {
        // A repeated id overwrites the earlier channel but keeps its first position, since
        // re-putting a key leaves LinkedHashMap order unchanged.
        for (channel in availableChannels) {
            val data = channel as ChannelData
            val id: String = data.id
            val map = store as LinkedHashMap<String, ChannelData>
            map[id] = data
        }

        // Chosen ids not among the offered channels are dropped and repeats collapse in the set,
        // e.g. offered {a, b} and chosen [b, x, a, b] give the selection [b, a].
        val selected = ArrayList<String>()
        for (raw in selectedChannelIds) {
            val id = raw as String
            if ((store as LinkedHashMap<String, ChannelData>).containsKey(id)) {
                selected.add(id)
            }
        }
        (listener as LinkedHashSet<String>).addAll(selected)
    }

    /**
     * Recent-search mode: the profile manager finds the active profile, the preferences back
     * LocalProfileDataManager, and the listener may be null.
     */
    constructor(
        profileManager: ProfileManager,
        sharedPrefsManager: AppPreferences,
        resultListener: ResultListener?
    ) : this(profileManager as Any?, sharedPrefsManager, resultListener)

    /**
     * DMA mode: only source is set, and registerDmaAccount reads it.
     */
    constructor(api: DmaServiceApi) : this(api, null, null)

    /**
     * Header mode: the name becomes the HeaderItem name through source, and the other slots stay
     * null.
     */
    constructor(name: String?, kind: Int) : this(name, null, null)

    /**
     * The outer layout is not kept; container, label and view fill source, store and listener.
     */
    constructor(layout: LinearLayout, container: LinearLayout, label: TextView, view: View) :
        this(container, label, view)

    /**
     * Moves the query to the front of the active profile's history, keeps at most six entries, and
     * saves. For example, [a,b,c,d,e,f] with d gives [d,a,b,c,e,f], and with z gives
     * [z,a,b,c,d,e]. It does nothing without an active profile.
     */
    fun addRecentSearch(query: String) {
        val pm = source as ProfileManager
        val active = pm.getActiveProfile() ?: return
        val manager = LocalProfileDataManager(store as AppPreferences)
        val id: String = active.profile_id
        val entry = manager.findProfile(id)
        val handler = listener as ResultListener?
        if (entry != null) {
            // The cast requires the stored list to be mutable, and the edits change the entry
            // itself before updateProfile stores it.
            val history = entry.recent_searches as MutableList<String>
            if (history.contains(query)) {
                val index = history.indexOf(query)
                history.removeAt(index)
            }
            history.add(0, query)
            // A single removal is enough while the stored history already holds no more than six
            // entries.
            if (history.size > 6) {
                history.removeAt(6)
            }
            // The adapter gets a copy, so later edits to the profile's list do not reach it.
            if (handler != null) {
                val adapter = handler.host.listAdapter
                val source = ArrayList<String>(history)
                adapter.items.clear()
                adapter.items.addAll(source)
                adapter.notifyDataSetChanged()
            }
            // The profile is updated before the save, so the new order is what gets written.
            manager.updateProfile(entry)
            manager.saveProfiles()
            if (handler != null) {
                val updatedView: List<String> = entry.recent_searches
                handler.onRecentSearches(updatedView)
            }
        } else if (handler != null) {
            val history = listOf(query)
            handler.onRecentSearches(history)
        }
    }

    /**
     * Empties and saves the active profile's history, then sends an empty list to the listener
     * even when no entry existed; without an active profile it returns before notifying anyone.
     */
    fun clearRecentSearches() {
        val pm = source as ProfileManager
        val active = pm.getActiveProfile() ?: return
        val manager = LocalProfileDataManager(store as AppPreferences)
        val id: String = active.profile_id
        val entry = manager.findProfile(id)
        if (entry != null) {
            val history = entry.recent_searches
            val clearable = history as MutableList<*>
            clearable.clear()
            manager.updateProfile(entry)
            manager.saveProfiles()
        }
        val handler = listener as ResultListener?
        if (handler != null) {
            val history = ArrayList<String>()
            handler.onRecentSearches(history)
        }
    }

    /**
     * Valid only in ads mode, where listener holds the profile manager.
     */
    fun getAccountId(): String? {
        val pm = listener as ProfileManager
        return pm.accountId
    }

    /**
     * Returns null for an id that was never offered.
     */
    fun getChannelData(channelId: String): ChannelData? {
        return (store as LinkedHashMap<String, ChannelData>)[channelId]
    }

    /**
     * Returns an empty list when there is no active profile or no stored entry for it.
     */
    fun getRecentSearches(): List<String> {
        val pm = source as ProfileManager
        val active = pm.getActiveProfile()
        if (active == null) {
            return emptyList()
        }
        val manager = LocalProfileDataManager(store as AppPreferences)
        val id: String = active.profile_id
        val entry = manager.findProfile(id)
        val history = entry?.recent_searches
        return history ?: emptyList()
    }

    /**
     * True only when the feature flag is on and the consent text resolves to a non-empty string.
     */
    fun isAdsTextAvailable(): Boolean {
        if (FeatureFlags.enablePersonalizedAdsAgreement) {
            val resolver = source as LocalizedStrings
            val message: String = resolver.lookupString("personalized_ads_text")
            if (message.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Each account has its own v1 file; a null account id is written into the name as the text
     * "null". Empty file content counts as no setting.
     */
    fun loadAdsSetting(accountId: String?): PersonalizedAdsUserSetting? {
        val name = "personalized_ads_agreement_v1_$accountId.json"
        val prefs = store as MultiTypeHandler
        val content = prefs.readFile(name)
        if (content.isNotEmpty()) {
            val parser = Gson()
            return parser.fromJson(content, PersonalizedAdsUserSetting::class.java) as PersonalizedAdsUserSetting?
        }
        return null
    }

    /**
     * Consent is needed only while text exists to show and nothing has been saved for this
     * account.
     */
    fun needsAdsConsent(): Boolean {
        val available = isAdsTextAvailable()
        return available && loadAdsSetting(getAccountId()) == null
    }

    /**
     * With no saved setting this answers false.
     */
    fun hasAcceptedAds(): Boolean {
        val setting = loadAdsSetting(getAccountId())
        var accepted = false
        if (setting != null) {
            accepted = setting.accepted
        }
        return accepted
    }

    /**
     * Follows the selection order, and skips ids that have no channel in the map.
     */
    fun getSelectedChannels(): List<ChannelData> {
        val selected = ArrayList<ChannelData>()
        for (id in (listener as LinkedHashSet<String>)) {
            val key = id as String
            val data = (store as LinkedHashMap<String, ChannelData>)[key]
            if (data != null) {
                selected.add(data)
            }
        }
        return selected.toList()
    }

    /**
     * Saves accepted as the inverse of limitAdTracking, together with the text shown, then records
     * the choice as a custom-data field and logs the update event.
     */
    fun saveAdsSetting(accountId: String?, limitAdTracking: Boolean) {
        val resolver = source as LocalizedStrings
        val text: String = resolver.lookupString("personalized_ads_text")
        val setting = PersonalizedAdsUserSetting(!limitAdTracking, text)
        val name = "personalized_ads_agreement_v1_$accountId.json"
        val serializer = Gson()
        val json = serializer.toJson(setting)
        val prefs = store as MultiTypeHandler
        prefs.writeFile(name, json)
        val tracker = AppLogger.getInstance().customData
        tracker.LimitAdTracking = if (limitAdTracking) "yes" else "no"
        AppLogger.getInstance().logEvent(UpdateCustomDataEvent())
    }

    /**
     * Joins the literal segments with the placeholder values; the placeholder kind
     * (1 query, 2 offset, 3 start index, 4 duration) selects what is inserted.
     */
    fun formatTemplate(startIndex: Int, query: String?, offset: Long, duration: Long): String {
        // segments holds one more entry than kinds. For example, segments ["a","b","c"], kinds
        // [1,3] and template "%d" at index 1 with startIndex 5 and query q give "aqb5c". A kind
        // outside 1 to 4 inserts nothing.
        val result = StringBuilder()
        for (index in 0 until (store as ArrayList<Int>).size) {
            val segments = source as ArrayList<String>
            result.append(segments[index])
            if ((store as ArrayList<Int>)[index] == 1) {
                result.append(query)
            } else {
                val templates = listener as ArrayList<String>
                val kind = (store as ArrayList<Int>)[index]
                if (kind == 2) {
                    val formatted = String.format(Locale.US, templates[index], offset)
                    result.append(formatted)
                } else if ((store as ArrayList<Int>)[index] == 3) {
                    val formatted = String.format(Locale.US, templates[index], startIndex)
                    result.append(formatted)
                } else if ((store as ArrayList<Int>)[index] == 4) {
                    val formatted = String.format(Locale.US, templates[index], duration)
                    result.append(formatted)
                }
            }
        }
        // The trailing literal is read at index kinds.size, so segments needs one more entry than
        // kinds.
        result.append((source as ArrayList<String>)[(store as ArrayList<Int>).size])
        return result.toString()
    }

    /**
     * Requests the account DMA on the io scheduler and attaches the success and error hooks.
     * Completable.fromSingle discards the value and passes errors on, because doOnError only
     * observes them; hide() conceals the concrete type.
     */
    fun registerDmaAccount(id: String?): io.reactivex.rxjava3.core.Completable {
        val observer = source as DmaServiceApi
        val future = observer.getDMA("account", id, null, null)
        val upstream = DmaSingles.fromObservable(future)
        val scheduled = upstream.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
        val step = MultiTypeHandler(this, 6)
        val mapped = scheduled.doOnSuccess(step)
        val flow = CallbackHandler(this, 5)
        val tapped = mapped.doOnError(flow)
        val safe = io.reactivex.rxjava3.core.Completable.fromSingle(tapped)
        return safe.hide()
    }

    companion object {
        const val zero = 0
    }

    /** Channel-selection mode: every channel offered, in the order given. */
    @Suppress("UNCHECKED_CAST")
    val allChannels: List<ChannelData>
        get() = ArrayList((store as LinkedHashMap<String, ChannelData>).values)

    /** Channel-selection mode: the ids chosen, in first-chosen order; a change here changes the selection. */
    @Suppress("UNCHECKED_CAST")
    val selectedChannelIds: MutableSet<String>
        get() = listener as LinkedHashSet<String>
}
