package com.symerex.client.connect.tv.android

import rx.Completable
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.di2.AppComponent
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.LoginStatus
import rx.Subscription
import app.content3.RecentsRepository
import rx.schedulers.Schedulers
import android.media.tv.TvContract.WatchNextPrograms as WatchNextContract

/**
 * Controller responsible for interacting with the Watch Next content provider when
 * on devices that support it (Android TV).
 */
class WatchNextController(context: Context, dp: AppComponent) {

    internal val recentsManager: RecentsRepository = dp.getRecentsManager()
    private val clientConfig: ClientConfig = dp.getClientConfig()
    internal val watchNextApi = WatchNextApi(context)
    private var subscription: Subscription? = null
    private val recentsObserver = RecentsObserver(this)
    private val contentObserver = ContentObserver(this)
    /**
     * Set whenever a provider call throws; isWatchNextSupported then reports false, so later calls
     * skip the provider.
     */
    private var pending = false
    internal var disabled = false

    var loginController: LoginController? = null

    /** Set once [loginListener] and [lifecycleCallback] are registered, so they are added once. */
    var registered = false

    /** Signing out removes this app's programs from Watch Next. */
    val loginListener = object : LoginListener {
        override fun onLoggedOut() {
            deleteAllWatchNextData()
        }
    }

    /** Coming back to the foreground signed out removes what an earlier account left in Watch Next. */
    val lifecycleCallback = object : AppLifecycleListener {
        override fun onForeground(firstForeground: Boolean, startupComplete: Boolean) {
            if (startupComplete && loginController?.loginStatus != LoginStatus.LoggedIn) {
                deleteAllWatchNextData()
            }
        }

        override fun onBackground(startupComplete: Boolean) {
        }
    }

    /**
     * @return true if the Watch Next feature is supported at present.
     */
    fun isWatchNextSupported() =
            !disabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppManager.getDeviceType() != DeviceType.FIRE_TV

    /**
     * Reset the Watch Next content provider by deleting all programs in the background.
     */
    fun deleteAllWatchNextData() {
        // Bail out before cancelling the previous subscription, so an unsupported device leaves
        // any running delete alone.
        if (!isWatchNextSupported()) {
            return
        }
        // Only the latest delete subscription is kept; an earlier one is cancelled before a new
        // one starts.
        subscription?.unsubscribe()
        // The deletion runs on the io scheduler, and its errors are logged rather than rethrown to
        // the caller.
        subscription = Completable.fromAction { deleteAllPrograms(this) }
                .subscribeOn(Schedulers.io())
                .subscribe({ logInfo("Deleted all watch next data.") },
                        { error: Throwable ->
                            logError("Failed to delete watch next data. ", error)
                        })
    }

    /* --- Interface with ContentResolver --- */

    internal inner class WatchNextApi(val context: Context) {

        /**
         * For each row in the watch next table, run an action with access to the cursor.
         */
        inline fun forEachRow(action: (Cursor) -> Unit) {
            // A throwing query also turns the feature off and yields a null cursor, so the action
            // runs zero times.
            val cursor = try {
                context.contentResolver.query(WatchNextContract.CONTENT_URI, arrayOf(WatchNextContract._ID, WatchNextContract.COLUMN_INTERNAL_PROVIDER_ID, WatchNextContract.COLUMN_BROWSABLE), null, null, null, null)
            } catch (e: Exception) {
                disabled = true
                logInfo("Watch Next query failed with exception: $e")
                null
            }
            // use closes the cursor even if the action throws; an empty cursor never calls the
            // action.
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        action(it)
                    } while (it.moveToNext())
                }
            }
        }

        /**
         * Removes the programs that were added by this app.
         *
         * @param includeHidden true if we want hidden rows to be deleted as well.
         */
        fun deleteWatchNextPrograms(includeHidden: Boolean) {
            logInfo("Deleting all watch next programs..." +
                    " Include hidden = $includeHidden")

            // Create a list of all programs that can be deleted.
            val deleteRows = ArrayList<Long>()
            // Columns are read by position: 0 is the row id, 1 the internal id, 2 the browsable
            // flag. The projection must keep that order.
            forEachRow { cursor ->
                val rowId = cursor.getLong(0)
                val browsable = cursor.getInt(2) > 0
                // Without includeHidden, only browsable rows are removed and hidden rows survive.
                if (includeHidden || browsable) {
                    deleteRows.add(rowId)
                }
            }

            // Delete the rows.
            deleteRows.forEach { id ->
                if (isWatchNextSupported()) {
                    // Support is rechecked for each row, so once a delete throws, the remaining
                    // rows are skipped.
                    try {
                        context.contentResolver.delete(
                                ContentUris.withAppendedId(WatchNextContract.CONTENT_URI, id), null, null)
                    } catch (e: Exception) {
                        disabled = true
                        throw e
                    }
                }
            }
            logInfo("Deleted ${deleteRows.size} programs. ")
        }
    }

    /* -- Companion --- */

    companion object {

        /**
         * Deletes every program of the given controller, hidden ones included.
         */
        @JvmStatic
        fun deleteAllPrograms(controller: WatchNextController) {
            // Passes true, so hidden rows are removed as well.
            controller.watchNextApi.deleteWatchNextPrograms(true)
        }

        /**
         * Returns the ID that identifies the program in the Watch Next provider.
         */
        @JvmStatic
        fun buildInternalId(data: ContentData) = data.category + "_" + data.id

        @JvmStatic
        fun logInfo(message: String?) = AppLogger.getInstance().info("WatchNext", message)

        @JvmStatic
        fun logError(message: String?, error: Throwable?) = AppLogger.getInstance().error("WatchNext", message + " w/error: " + error)

        /** A failed Watch Next sync of this controller, logged as logError does (the dispatcher's kind 17). */
        @JvmStatic
        fun logFailure(controller: WatchNextController, message: String?, error: Throwable?) =
            logError(message + " (supported: " + controller.isWatchNextSupported() + ")", error)
    }
}
