/*
 * Marker type: a KotlinTypeMarker that declares no members of its own.
 */
package typesystem

import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker as TypeMarker

interface CapturedTypeMarker : TypeMarker
