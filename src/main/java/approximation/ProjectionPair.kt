/*
 * Groups an in-projection and an out-projection type, optionally tied to a type parameter
 * descriptor.
 */
package approximation

import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ProjectionPair(val typeParameter: TypeParameterDescriptor?, val inProjection: KotlinType, val outProjection: KotlinType)
