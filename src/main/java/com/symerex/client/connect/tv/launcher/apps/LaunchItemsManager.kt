package com.symerex.client.connect.tv.launcher.apps

import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.carousel.CarouselTaskHolder
import app.launcher.AppEntry
import app.launcher.DeferredAction
import app.launcher.DeferredTask
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

/**
 * The service behind the TV's apps row (AppsFragment binds it): the device's leanback launcher
 * apps, read once and kept until the installed packages change (DispatchSupplier kind 1 reads them
 * into [apps]), and each app's last open time, kept in the table app_items(component, last_open)
 * (DeferredAction kind 0 writes it when an app is launched from the row).
 *
 * When a package is added, removed or changed, the list is read again on the next load and
 * [ACTION_APP_LIST_INVALIDATED] is sent as a local broadcast, so the row reloads.
 */
class LaunchItemsManager : Service() {

    inner class LocalBinder : Binder() {
        val service: LaunchItemsManager
            get() = this@LaunchItemsManager
    }

    private val binder = LocalBinder()

    /** True once [apps] holds the launcher apps; cleared when the installed packages change. */
    @Volatile
    var appsLoaded = false

    @Volatile
    var apps: Set<Any> = emptySet()

    private var database: SQLiteOpenHelper? = null

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logDebug("Installed apps changed: " + intent.action + " " + intent.data)
            appsLoaded = false
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(ACTION_APP_LIST_INVALIDATED))
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        filter.addDataScheme("package")
        registerReceiver(packageReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(packageReceiver)
        database?.close()
        database = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /** The app's banner, else its application banner, else its icon. */
    fun resolveBanner(info: ResolveInfo): Drawable? {
        val packageManager = packageManager
        return info.activityInfo.loadBanner(packageManager)
            ?: info.activityInfo.applicationInfo?.loadBanner(packageManager)
            ?: info.loadIcon(packageManager)
    }

    /** The database of the apps' last open times, opened on first use. */
    @Synchronized
    fun dbHelper(): SQLiteOpenHelper {
        return database ?: LaunchItemsDatabase(this).also { database = it }
    }

    /**
     * Notes now as the app's last open time, on the io scheduler; the next read of the list sorts
     * it first.
     */
    fun onItemLaunched(item: AppEntry) {
        val component: ComponentName = item.launchIntent.component ?: return
        Completable.fromAction(DeferredAction(this, component, Date(), 0))
            .subscribeOn(Schedulers.io())
            .subscribe(DeferredTask(0, this, component), CarouselTaskHolder(3, this, component))
        appsLoaded = false
    }

    private class LaunchItemsDatabase(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE app_items (component TEXT PRIMARY KEY, last_open INTEGER NOT NULL DEFAULT 0)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS app_items")
            onCreate(db)
        }
    }

    companion object {
        private const val TAG = "LaunchItemsManager"
        private const val DATABASE_NAME = "launch_items.db"
        const val ACTION_APP_LIST_INVALIDATED = "LaunchItemsManager.APP_LIST_INVALIDATED"

        @JvmStatic
        fun logDebug(message: String) {
            AppLogger.getInstance().debug(TAG, message)
        }

        @JvmStatic
        fun logError(message: String) {
            AppLogger.getInstance().error(TAG, message)
        }
    }

    /** The app's last open time as app_items holds it, or 0 for an app never opened from the row. */
    fun lastOpenTime(info: ResolveInfo): Long {
        val component = ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString()
        dbHelper().readableDatabase.query(
            "app_items", arrayOf("last_open"), "component=?", arrayOf(component), null, null, null
        ).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }
    }
}
