/*
 * Marker type extending TypeConstructorMarker and declaring no members of its own.
 */
package typesystem

import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker

interface TypeParameterMarker : TypeConstructorMarker
