/*
 * Wraps one resolved launcher activity as a launchable entry, building its launch intent and
 * loading its banner, icon and label once in the init block. Ordering puts the larger lastOpenTime
 * first and breaks ties by label text. Equality and hashing look only at the launch intent's
 * filter fields, so two entries for the same component are equal whatever their open times.
 */
package app.launcher

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * Sort by last open time -- latest first -- then by name.
 */
class AppEntry(
    context: Context,
    info: ResolveInfo,
    @JvmField val lastOpenTime: Long
) : Comparable<AppEntry> {
    val launchIntent: Intent
    val banner: Drawable?
    val icon: Drawable
    val label: CharSequence

    override fun compareTo(other: AppEntry): Int {
        // Subtracts in reverse so that newer entries sort first, e.g. this=200 and other=100 give
        // delta -100, which returns -1.
        val delta = other.lastOpenTime - lastOpenTime
        if (delta != 0L) {
            return if (delta < 0L) -1 else 1
        }
        // Ties fall back to plain String comparison, which is case-sensitive.
        val nameComp = label.toString().compareTo(other.label.toString())
        return nameComp
    }

    // We only need to compare on the launch intent.
    override fun equals(other: Any?): Boolean {
        if (other !is AppEntry) {
            return false
        }
        val thatIntent = other.launchIntent
        // Reference equality short-circuits; filterEquals compares the intent's action, data,
        // type, component and categories but ignores extras and flags.
        return launchIntent == thatIntent || launchIntent.filterEquals(thatIntent)
    }

    override fun hashCode(): Int {
        // Uses the same intent fields as filterEquals, so equal entries always hash alike.
        return launchIntent.filterHashCode()
    }

    override fun toString(): String {
        return label.toString() + " -- " + launchIntent.component
    }

    init {
        launchIntent = Intent.makeMainActivity(
            ComponentName(
                info.activityInfo.packageName,
                info.activityInfo.name
            )
        )
        // For the package named by this string resource, the intent becomes a VIEW with a data URI
        // built from a resource prefix plus a fixed suffix; the component stays set, so it still
        // targets that activity.
        if (info.activityInfo.packageName == context.getString(R.string.deeplink_packagename_youtube)) {
            launchIntent.action = Intent.ACTION_VIEW
            launchIntent.data =
                Uri.parse(context.getString(R.string.deeplink_prefix_youtube) + "363b96cb")
        }
        // Start in a new task that stays out of the recents list.
        launchIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK) or (Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
        val packageManager: PackageManager = context.packageManager
        // The banner may be null, which is why the field is nullable.
        banner = info.activityInfo.loadBanner(packageManager)
        icon = info.loadIcon(packageManager)
        label = info.loadLabel(packageManager)
    }
}
