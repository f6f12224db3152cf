/*
 * Hook interface for contributing functions, nested classes, properties and constructors to a
 * lazily loaded Java class descriptor. Collect methods return a list of contributions, while add
 * methods append into a collection the caller supplies, filtered by name where one is given.
 */
package app.javaextensions.chain

import app.naming.Identifier
import kotlin.collections.builders.ListBuilder
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.load.java.lazy.c_2
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaClassDescriptor

interface ExtensionPoint {

    fun collectFunctions(
        context: c_2,
        thisDescriptor: d_2
    ): ArrayList<Any>

    fun addFunctions(
        context: c_2,
        thisDescriptor: d_2,
        name: Identifier,
        result: ArrayList<Any>
    )

    fun collectNestedClasses(
        context: c_2,
        thisDescriptor: LazyJavaClassDescriptor
    ): ArrayList<Any>

    fun collectProperties(
        context: c_2,
        thisDescriptor: d_2
    ): ArrayList<Any>

    fun addImplicitProperties(
        context: c_2,
        thisDescriptor: d_2,
        result: ArrayList<Any>
    )

    fun addPropertiesByName(
        context: c_2,
        thisDescriptor: d_2,
        name: Identifier,
        result: ListBuilder<Any>
    )

    fun addConstructors(
        context: c_2,
        thisDescriptor: LazyJavaClassDescriptor,
        name: Identifier,
        result: ArrayList<Any>
    )

    /**
     * Shared chain with no points, so every collect call returns an empty list and every add call
     * adds nothing.
     */
    companion object Holder {
        // Chain without any extensions
        val EMPTY_CHAIN = ChainedExtensions(emptyList())
    }
}
