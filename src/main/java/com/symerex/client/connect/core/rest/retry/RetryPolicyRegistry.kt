/*
 * Holds one map whose contents depend on the constructor variant. Variants 1 and 2 start empty,
 * and any other value preloads SeriesCallback entries that pair a request path with a group name
 * and a RetryPolicy. addEntry appends each SeriesCallback to the list stored under its key,
 * creating that list on first use, so entries sharing a key build up in insertion order.
 * presenterFor reads the same map by an object's Java class and returns the stored value as an
 * ItemPresenter. binders exposes the map itself.
 */
package com.symerex.client.connect.core.rest.retry

import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RetryPolicy
import modules.ItemPresenter
import selection.PresenterLookup

class RetryPolicyRegistry(variant: Int) : PresenterLookup {
    /**
     * Shared by addEntry, presenterFor and binders; every branch of init assigns it exactly once,
     * which Kotlin requires for a val.
     */
    val entriesByKey: HashMap<Any, Any>

    init {
        when (variant) {
            1 -> entriesByKey = HashMap()
            2 -> {
                entriesByKey = HashMap()
                HashMap<Any, Any>()
            }
            else -> {
                entriesByKey = HashMap()
                // Each call goes through addEntry, so the map must already be assigned on the line
                // above; an entry whose key is already present is appended to that key's list and
                // replaces nothing.
                addEntry(SeriesCallback("usage_summary.json", "launch_sequence", RetryPolicy(1, true)))
                addEntry(SeriesCallback("url_template.json", "launch_sequence", RetryPolicy(1, true)))
                addEntry(SeriesCallback("client_config.json", "launch_sequence", RetryPolicy(1, true)))
                addEntry(SeriesCallback("subscription.json", "launch_sequence", RetryPolicy(1, true)))
                addEntry(SeriesCallback("free.json", "launch_sequence", RetryPolicy(1, true)))
                addEntry(SeriesCallback("offers.json", "launch_sequence", RetryPolicy(1, true)))
                addEntry(SeriesCallback("dma.json", "account", RetryPolicy(2, true)))
                addEntry(SeriesCallback("details.json", "epg_data", RetryPolicy(1, true)))
                addEntry(SeriesCallback("outofhome-marketing-tiles.json", "epg_data", RetryPolicy(1)))
                // If either autologin flag is set, the single tokens.json entry is swapped for the
                // two autologin token paths, each with its own RetryPolicy arguments.
                if (ClientUtils.isAutologinEnabled() || ClientUtils.isHsnAutologinEnabled()) {
                    addEntry(SeriesCallback("/autologin/tokens.json", "authentication", RetryPolicy(2, false, false)))
                    addEntry(SeriesCallback("/autologin/refresh/tokens.json", "authentication", RetryPolicy(2, false, true)))
                } else {
                    addEntry(SeriesCallback("tokens.json", "authentication", RetryPolicy(2, true, true)))
                }
                addEntry(SeriesCallback("renew.json", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("validate.json", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("tokeninfo/user", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("token", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("/api/mobi_id", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("auth", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("billingId", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("access_token", "authentication", RetryPolicy(2, true, true)))
                addEntry(SeriesCallback("devices.json", "launch_sequence", RetryPolicy(1, true, true)))
                // devices.json is registered a second time, under polling and with different
                // RetryPolicy arguments; both entries are kept because addEntry never overwrites.
                addEntry(SeriesCallback("devices.json", "polling", RetryPolicy(1, false, true)))
                addEntry(SeriesCallback("verify.json", "authentication", RetryPolicy(1, false, true)))
            }
        }
    }

    fun addEntry(observable: SeriesCallback) {
        val kclass = observable.key
        // Unchecked cast of whatever is stored under the key. A null result starts a new
        // one-element list; otherwise the existing list is changed in place, so no second put is
        // needed.
        val list = entriesByKey.get(kclass) as ArrayList<SeriesCallback>?
        if (list == null) {
            val arrayList = ArrayList<SeriesCallback>()
            arrayList.add(observable)
            entriesByKey.put(kclass, arrayList)
        } else {
            list.add(observable)
        }
    }

    /**
     * Looks up by obj.javaClass rather than by obj, so all instances of one class resolve to the
     * same entry; a class with no entry throws IllegalArgumentException naming that class.
     */
    override fun presenterFor(obj: Any): ItemPresenter {
        val key = obj.javaClass
        return entriesByKey.get(key) as ItemPresenter?
            ?: throw IllegalArgumentException("No presenter found for class: $key")
    }

    /** The entries of a class-keyed registry (variant 1) under the name the list adapters fill them by: item class to its binder. */
    val binders: HashMap<Any, Any>
        get() = entriesByKey
}
