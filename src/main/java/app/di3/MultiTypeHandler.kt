package app.di3

import android.content.Context
import app.dispatch.Action
import app.dispatch.Consumer2
import app.dispatch.Handler
import app.dispatch2.DispatchEvent
import app.epg.ProfileDataStore
import app.featured.FeaturedViewModel
import app.targets.Target
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.platform.core.dto.DmaResponse
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlin.reflect.jvm.internal.KDeclarationContainerImpl
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.KMutableProperty0Impl
import kotlin.reflect.jvm.internal.KMutableProperty1Impl
import kotlin.reflect.jvm.internal.KMutableProperty2Impl
import kotlin.reflect.jvm.internal.KProperty0Impl
import kotlin.reflect.jvm.internal.KProperty1Impl
import kotlin.reflect.jvm.internal.KProperty2Impl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.k_2
import kotlin.reflect.jvm.internal.impl.descriptors.r_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.AbstractTypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.B_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.E_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.F_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.G_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.N_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.h_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.i_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.w_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.y_2
import kotlin.reflect.jvm.internal.impl.descriptors.impl.z_2

/**
 * Which role runs depends on the method called, and each method casts target to the type it needs.
 * A method whose type doesn't match the target throws ClassCastException. kind is read only by
 * accept.
 */
open class MultiTypeHandler(val target: Any?, val kind: Int) : ValueProvider, Handler, k_2<Any?, Any?>, Consumer2 {
    /**
     * Throws ClassCastException unless target is a Target.
     */
    override fun getTarget(visitor: ComponentRuntime): Target {
        return target as Target
    }

    /**
     * Descriptor kinds not handled here yield null. g, j and l go through k, and m builds property
     * objects.
     */
    override fun a(valueParameterDescriptor: w_2, data: Any?): Any? {
        return null
    }

    override fun accept(event: Any?) {
        // Only kind 6 takes the DMA branch. Every other kind, including 2 to 5 from the secondary
        // constructors, takes the featured branch.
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
                viewModel.featuredIdsData.k(viewModel.featuredIds)
            }
        }
    }

    override fun b(typeAliasDescriptor: AbstractTypeAliasDescriptor, data: Any?): Any? {
        return null
    }

    override fun c(descriptor: y_2, data: Any?): Any? {
        return null
    }

    override fun d(descriptor: z_2, data: Any?): Any? {
        return null
    }

    override fun e(descriptor: N_2, data: Any?): Any? {
        return null
    }

    override fun f(constructorDescriptor: B_2, data: Any?): Any? {
        return null
    }

    override fun g(descriptor: G_2, data: Any?): Any? {
        return k(descriptor, data)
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

    override fun i(descriptor: d_2, data: Any?): Any? {
        return null
    }

    override fun j(descriptor: i_2, data: Any?): Any? {
        return k(descriptor, data)
    }

    override fun k(
        descriptor: r_2,
        data: Any?
    ): Any? {
        // data must be Unit, or the cast throws before anything is built.
        data as Unit
        return KFunctionImpl(target as KDeclarationContainerImpl, descriptor)
    }

    override fun l(descriptor: F_2, data: Any?): Any? {
        return k(descriptor, data)
    }

    override fun m(
        descriptor: E_2,
        data: Any?
    ): Any? {
        data as Unit
        // Counts the non-null receivers D and E, so the value is always 0, 1 or 2. For example,
        // both set gives 2 and selects a Property2 class.
        val receiverCount =
            (if ((descriptor.D != null)) 1 else 0) +
            if (descriptor.E != null) 1 else 0

        // p selects the mutable class. receiverCount then picks the arity.
        return if (descriptor.p) {
            when (receiverCount) {
                0 -> KMutableProperty0Impl<Any?>(target as KDeclarationContainerImpl, descriptor)
                1 -> KMutableProperty1Impl<Any?, Any?>(target as KDeclarationContainerImpl, descriptor)
                2 -> KMutableProperty2Impl<Any?, Any?, Any?>(target as KDeclarationContainerImpl, descriptor)
                else -> throw KotlinReflectionInternalError("Unsupported property: $descriptor")
            }
        } else {
            when (receiverCount) {
                0 -> KProperty0Impl<Any?>(target as KDeclarationContainerImpl, descriptor)
                1 -> KProperty1Impl<Any?, Any?>(target as KDeclarationContainerImpl, descriptor)
                2 -> KProperty2Impl<Any?, Any?, Any?>(target as KDeclarationContainerImpl, descriptor)
                else -> throw KotlinReflectionInternalError("Unsupported property: $descriptor")
            }
        }
    }

    override fun n(
        descriptor: h_2,
        data: Any?
    ): Any? {
        return null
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

    /**
     * Sets kind 3, which accept treats as the featured case.
     */
    constructor() : this(kotlin.collections.g_2<Any?>(), 3)

    /**
     * Sets kind 2. The target must be a KDeclarationContainerImpl for k and m.
     */
    constructor(container: KDeclarationContainerImpl) : this(container, 2)

    /**
     * Sets kind 4, with the stream wrapped as UTF-8.
     */
    constructor(inputStream: io.ktor.utils.io.jvm.javaio.b_2) : this(
        kotlinx.serialization.json.internal.h_2(inputStream, Charsets.UTF_8),
        4
    )
}
