package app.di3

import android.content.Context
import app.dispatch.Action
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.dispatch.Handler
import app.dispatch2.DispatchEvent
import app.epg.ProfileDataStore
import app.featured.FeaturedViewModel
import com.google.firebase.components.ComponentContainer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.platform.core.dto.DmaResponse
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader

/**
 * Which role runs depends on the method called, and each method casts target to the type it needs.
 * A method whose type doesn't match the target throws ClassCastException. kind is read only by
 * accept.
 */
open class MultiTypeHandler(val target: Any?, val kind: Int) : com.google.firebase.components.ComponentFactory<Any?>, Handler, Consumer2<Any> {
    /**
     * The component instance this factory was made for (Firebase components), whatever the container.
     */
    override fun create(visitor: ComponentContainer): Any? {
        return target
    }

    override fun accept(event: Any) {
        // Only kind 6 takes the DMA branch. Every other kind, including 5 from the secondary
        // constructor, takes the featured branch.
        when (kind) {
            6 -> {
                event as DmaResponse
                (target as ProfileDataStore).run {
                    // store receives the DMA name and listener the zip code. The log line and the
                    // reporter read them back from these fields.
                    store = event.name
                    listener = event.zipCode

                    AppLogger.getInstance().debug("m", "DMA response - Name: $store, Zip code: $listener")
                    // Throws ClassCastException if listener holds something other than a String or
                    // null.
                    AppLogger.getInstance().reporter.updateZipCode(listener as String?)
                }
            }
            else -> {
                (event as Number).toLong()
                val viewModel = target as FeaturedViewModel
                viewModel.featuredIds.add("live-now")
                viewModel.featuredIds.add("on-now")

                // The same collection is passed on after the two ids are appended. Each call
                // appends them again.
                viewModel.featuredIdsData.value = viewModel.featuredIds
            }
        }
    }

    /**
     * Forwards the element and event to the Action target and returns the element unchanged. data
     * must be a DispatchEvent.
     */
    override fun visitModule(element: Any?, data: Any?): Any? {
        val event = data as DispatchEvent
        val action = target as Action

        action.accept(element, event)
        return element
    }

    /**
     * Delete the file with the passed filename in the files directory.
     * @param fileName The name of the file to be deleted
     * @return boolean indicating whether the delete was a success
     */
    fun deleteFile(fileName: String): Boolean {
        // The path is resolved under the app's private files directory, so fileName is relative to
        // it.
        val file = File((target as Context).filesDir, fileName)

        // Returns false both for a missing file and for a failed delete.
        return if (file.exists()) file.delete() else false
    }

    /**
     * Read the file with the passed filename in the files directory and return its contents.
     * @param fileName The name of the file to be read
     * @return a string containing the file contents
     */
    fun readFile(fileName: String): String {
        // Every failure returns "", so callers cannot tell an empty file from a missing or
        // unreadable one. The whole file is read into memory.
        return try {
            // Read the file contents
            (target as Context).openFileInput(fileName).use { stream ->
                BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).readText()
            }
        } catch (e: Exception) {
            // File not found or error reading
            when (e) {
                is FileNotFoundException -> AppLogger.getInstance().error(
                    "a",
                    "File not found while trying to retrieve the file {}",
                    fileName
                )
                else -> AppLogger.getInstance().error(
                    "a",
                    "Error occurred while trying to retrieve the file {}",
                    fileName
                )
            }

            ""
        }
    }

    /**
     * Write the passed file contents to output file.
     * @param fileName The name of the file to be written
     * @param data The string contents to write to the file
     */
    fun writeFile(fileName: String, data: String) {
        (target as Context).openFileOutput(fileName, Context.MODE_PRIVATE).use { outputStream ->
            outputStream.write(data.toByteArray())
        }
    }

    // The argument is not used; the target is the application context.
    constructor(marker: Int) : this(AppManager.getContext(), 5)
}
