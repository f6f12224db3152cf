package approximation

import kotlin.reflect.jvm.internal.impl.descriptors.P_2
import kotlin.reflect.jvm.internal.impl.types.v_2

/**
 * Holds the in and out projections for one type parameter, which may be null.
 */
class ProjectionPair(val typeParameter: P_2?, val inProjection: v_2, val outProjection: v_2)
