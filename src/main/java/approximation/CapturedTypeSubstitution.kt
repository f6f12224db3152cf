package approximation

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Replaces captured type constructors by their projection; a star projection becomes an out-projection of its type.
 */
internal class CapturedTypeSubstitution : TypeConstructorSubstitution() {

    override fun get(key: TypeConstructor): TypeProjection? {
        // Keys of any other type get null from this override.
        if (key !is CapturedTypeConstructor) return null
        // When key.projection.isStarProjection holds, its type is wrapped as an out-projection, and otherwise key.projection
        // is returned as is.
        return if (key.projection.isStarProjection) {
            val type: KotlinType = key.projection.type

            TypeProjectionImpl(Variance.OUT_VARIANCE, type)
        } else {
            key.projection
        }
    }
}
