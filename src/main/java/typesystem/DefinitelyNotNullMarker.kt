/*
 * Marker type extending TypeConstructorMarker, not KotlinTypeMarker, with no members.
 */
package typesystem

import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker

interface DefinitelyNotNullMarker : TypeConstructorMarker
