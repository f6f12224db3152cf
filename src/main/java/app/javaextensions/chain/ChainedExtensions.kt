/*
 * Composite ExtensionPoint that forwards each call to a fixed list of extension points, in list
 * order. Collect methods concatenate each point's returned list into a fresh ArrayList, so results
 * keep extension order. Add methods hand the caller's result collection to every point in turn,
 * each appending to the same collection. With an empty list, collect methods return empty lists
 * and add methods leave the result collection untouched, as the shared empty chain relies on.
 */
package app.javaextensions.chain

import app.naming.Identifier
import kotlin.collections.builders.ListBuilder
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.load.java.lazy.c_2
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassDescriptor

class ChainedExtensions(
    inner: List<ExtensionPoint>
) : ExtensionPoint {

    /**
     * Holds the constructor list as passed; the order of this list is the order in which every
     * call visits the points.
     */
    private val extensions: List<ExtensionPoint> = inner

    override fun collectFunctions(
        context: c_2,
        thisDescriptor: d_2
    ): ArrayList<Any> {
        val aggregated = ArrayList<Any>()
        for (extensionPoint in extensions) {
            // Each point's list is appended whole, so entries that two points both return appear
            // twice.
            aggregated.addAll(extensionPoint.collectFunctions(context, thisDescriptor))
        }
        return aggregated
    }

    override fun addFunctions(
        context: c_2,
        thisDescriptor: d_2,
        name: Identifier,
        result: ArrayList<Any>
    ) {
        for (extensionPoint in extensions) {
            // Every point writes into the same result, so a later point receives the collection
            // already holding earlier points' additions.
            extensionPoint.addFunctions(context, thisDescriptor, name, result)
        }
    }

    override fun collectNestedClasses(
        context: c_2,
        thisDescriptor: LazyJavaClassDescriptor
    ): ArrayList<Any> {
        val aggregated = ArrayList<Any>()
        for (extensionPoint in extensions) {
            aggregated.addAll(extensionPoint.collectNestedClasses(context, thisDescriptor))
        }
        return aggregated
    }

    override fun collectProperties(
        context: c_2,
        thisDescriptor: d_2
    ): ArrayList<Any> {
        val aggregated = ArrayList<Any>()
        for (extensionPoint in extensions) {
            aggregated.addAll(extensionPoint.collectProperties(context, thisDescriptor))
        }
        return aggregated
    }

    override fun addImplicitProperties(
        context: c_2,
        thisDescriptor: d_2,
        result: ArrayList<Any>
    ) {
        for (extensionPoint in extensions) {
            extensionPoint.addImplicitProperties(context, thisDescriptor, result)
        }
    }

    override fun addPropertiesByName(
        context: c_2,
        thisDescriptor: d_2,
        name: Identifier,
        result: ListBuilder<Any>
    ) {
        for (extensionPoint in extensions) {
            extensionPoint.addPropertiesByName(context, thisDescriptor, name, result)
        }
    }

    override fun addConstructors(
        context: c_2,
        thisDescriptor: LazyJavaClassDescriptor,
        name: Identifier,
        result: ArrayList<Any>
    ) {
        for (extensionPoint in extensions) {
            extensionPoint.addConstructors(context, thisDescriptor, name, result)
        }
    }
}
