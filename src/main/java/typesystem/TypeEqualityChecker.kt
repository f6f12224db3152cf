/*
 * Contract with one method that decides whether two KotlinTypeMarker values are equal.
 */
package typesystem

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker as TypeMarker

interface TypeEqualityChecker {
    fun equalTypes(first: TypeMarker, second: TypeMarker): Boolean
}
