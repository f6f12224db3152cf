/*
 * Forwards log4j events to the remote logger after filtering them by category and by the levels
 * that remote logging enables. Each event that passes is mapped from its log4j level integer to a
 * remote level name and sent with the thread name appended and a snapshot of the extra dimensions;
 * levels with no branch are not sent. Closing flushes persisted events without waiting.
 */
package com.symerex.client.connect.core.log

import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData.LogLevel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.HashMap
import org.apache.log4j.AppenderSkeleton
import org.apache.log4j.spi.LoggingEvent

class RemoteLoggerAppender : AppenderSkeleton() {

    override fun close() {
        // Errors from the flush are swallowed by onErrorComplete and the work runs on
        // Schedulers.io, so close returns before the flush has finished.
        val flush: Completable = Completable.fromAction {
            RetaPersistor.forceFlush()
        }
            .onErrorComplete()
        flush
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    override fun requiresLayout(): Boolean {
        // No layout is needed because append builds its own message from the rendered text.
        return false
    }

    override fun append(event: LoggingEvent) {
        val category = event.categoryName

        //Apply filter
        RemoteLoggingManager.config?.let { filterData ->
            if (filterData.exclusion_list?.contains(category.lowercase()) == true) {
                return
            }
        } ?: run {
            if (defaultExclusionList.contains(category)) {
                return
            }
        }

        val message = event.renderedMessage + " thread - " + event.threadName
        // The map is copied for each event, so dimensions added afterwards do not change metadata
        // already handed to RemoteLogger.send.
        val metadata = Collections.unmodifiableMap(HashMap<String, String>(RemoteLoggingManager.extraDimensions))
        // log4j level values
        when (event.getLevel().toInt()) {
            10000 -> {
                if (RemoteLoggingManager.isLevelEnabled(LogLevel.debug)) {
                    RemoteLogger.send(category, message, LogLevel.debug.name, System.currentTimeMillis(), metadata)
                }
            }
            20000 -> {
                if (RemoteLoggingManager.isLevelEnabled(LogLevel.info)) {
                    RemoteLogger.send(category, message, LogLevel.info.name, System.currentTimeMillis(), metadata)
                }
            }
            30000 -> {
                if (RemoteLoggingManager.isLevelEnabled(LogLevel.warn)) {
                    // This branch sends the literal name "warning" rather than the enum's name,
                    // unlike the other levels.
                    RemoteLogger.send(category, message, "warning", System.currentTimeMillis(), metadata)
                }
            }
            40000 -> {
                if (RemoteLoggingManager.isLevelEnabled(LogLevel.error)) {
                    RemoteLogger.send(category, message, LogLevel.error.name, System.currentTimeMillis(), metadata)
                }
            }
            5000 -> {
                if (RemoteLoggingManager.isLevelEnabled(LogLevel.verbose)) {
                    RemoteLogger.send(category, message, LogLevel.verbose.name, System.currentTimeMillis(), metadata)
                }
            }
        }
    }

    companion object {
        val simpleName = RemoteLoggerAppender::class.java.simpleName

        val defaultExclusionList = hashSetOf(
            "Analytics",
            "ClientConfig",
            "ConsoleLogger",
            "EASAlertListener",
            "EpgDataLoader",
            "GreenDaoLookup",
            "LoadingFragment",
            "MenuRowPresenter",
            "MobiLog",
            "MobiVisualSeekProvider",
            "MultiSectionLoader",
            "PlaybackAuthenticator",
            "PlaybackOverlayFragment",
            "ServerClock",
            "TVMainActivity",
            "VideoEngagementTask",
            "VisualSeekListener",
            "com.symerex.client.config.ClientConfig",
            "com.symerex.client.personalization.UserPrefsModel",
            "com.symerex.client.vending.offers.OffersDataSourceImpl",
            "com.pusher.client.connection.websocket.WebSocketConnection"
        )
    }
}
