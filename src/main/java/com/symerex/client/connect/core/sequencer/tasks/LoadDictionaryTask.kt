/*
 * Fetches the dictionary JSON for the current language from core services and loads it into the
 * LocalizedStrings. It then sends a local broadcast and completes the step. execute builds a
 * Completable and subscribes the inner observer to it. That observer calls performFinalWork on
 * both success and error, so a failed fetch still ends the step. The observer also records the
 * device and app language in the logger's common payload. A top-level extension repeats the same
 * fetch synchronously, outside the sequence.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.StringUtils
import app.disk.LocalizedStrings
import app.disk.PlaybackConsumer
import app.disk.ValueProvider
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale

class LoadDictionaryTask(
    private val dictionary: LocalizedStrings,
    private val broadcaster: BroadcastRegistrar,
    context: Context
) : SequencerTask(context) {

    override fun execute() {
        val vp = ValueProvider()
        // Load Dictionary
        val context = context
        val language = vp.language
        // The resource name follows the language, so a language of "en" gives dictionary_en.json.
        val dataSource: String = "dictionary_" + language + ".json"

        val dictionaryLoadCompletable: Completable =
            if (StringUtils.isEmpty(dataSource)) {
                dictionary.logger.warn("No dictionary resource name provided.")
                Completable.complete()
            } else {
                // singleOrError fails if the source ends empty or emits more than one item. The
                // PlaybackConsumer side effect loads the result into the dictionary. ignoreElement
                // then drops the value, so the observer sees only completion or error.
                AppManager.dependencies.getRestConnector()
                    .getCoreServices().getStaticDictionary(
                        dataSource
                    )
                    .singleOrError()
                    .doOnSuccess(PlaybackConsumer(dictionary, context, vp, dataSource, 0))
                    .doOnError { error -> dictionary.logger.warn("Failed to load remote dictionary $dataSource: $error") }
                    .ignoreElement()
            }

        dictionaryLoadCompletable.subscribe(DictionaryLoadObserver(vp, this))
    }

    /**
     * Returns true only while the device is offline; when connected, the step has to run.
     */
    override fun isCompleted(): Boolean {
        return !AppManager.dependencies.getNetworkManager().isConnected
    }

    /**
     * Holds the same ValueProvider that built the request, so onComplete reports the language that
     * was actually requested.
     */
    private class DictionaryLoadObserver
        (
        private val valueProvider: ValueProvider,
        private val task: LoadDictionaryTask
    ) : CompletableObserver {

        override fun onSubscribe(d: Disposable) {
            // The device language is written at subscription time, before the fetch has any
            // result.
            AppLogger.getInstance().commonPayload.deviceInfo.DeviceLanguage =
                ValueProvider.deviceLanguage
        }

        override fun onComplete() {
            AppLogger.getInstance().info("Startup Sequence", "Loaded Client Dictionary")
            // Turns the language code into its English display name, so "fr" becomes "French", for
            // the logger payload.
            val appLanguage =
                Locale(valueProvider.language).getDisplayLanguage(
                    Locale.ENGLISH
                )
            AppLogger.getInstance().commonPayload.appInfo.AppLanguage = appLanguage
            task.performFinalWork()
        }

        override fun onError(throwable: Throwable) {
            AppLogger.getInstance().error(
                "Startup Sequence",
                "Failed to load Client Dictionary: $throwable"
            )
            // Carry on without the dictionary
            task.performFinalWork()
        }
    }

    /**
     * This ending is shared by success and failure: the local broadcast goes out first, then
     * taskComplete.
     */
    private fun performFinalWork() {
        broadcaster.sendBroadcast(Intent("action-download-task-completed"))
        taskComplete()
    }
}

/**
 * Loads the remote dictionary for the current language into these strings and waits for it: the
 * same fetch as [LoadDictionaryTask], outside the startup sequence (the TV main screen runs it in
 * the background once signed in). A failed fetch leaves the dictionaries as they were.
 */
fun LocalizedStrings.initLocalizationData() {
    val vp = ValueProvider()
    val dataSource = "dictionary_" + vp.language + ".json"
    // blockingFirst blocks the calling thread until the first item arrives. Catching
    // RuntimeException covers an empty stream as well as errors, which blockingFirst rethrows as
    // unchecked exceptions.
    try {
        val remote = AppManager.dependencies.getRestConnector().getCoreServices()
            .getStaticDictionary(dataSource).blockingFirst()
        PlaybackConsumer(this, AppManager.appContext, vp, dataSource, 0).accept(remote)
    } catch (error: RuntimeException) {
        logger.warn("Failed to load remote dictionary $dataSource: $error")
    }
}
