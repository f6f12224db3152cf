package approximation

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.b_2
import kotlin.reflect.jvm.internal.impl.types.P_2
import kotlin.reflect.jvm.internal.impl.types.S_2
import kotlin.reflect.jvm.internal.impl.types.U_2
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.W_2
import kotlin.reflect.jvm.internal.impl.types.v_2

/**
 * Replaces captured type constructors by their projection; a star projection becomes an out-projection of its type.
 */
internal class CapturedTypeSubstitution : S_2() {

    override fun g(key: P_2): U_2? {
        // Keys of any other type get null from this override.
        if (key !is b_2) return null
        // When key.e().c() holds, its type is wrapped as an out-projection, and otherwise key.e()
        // is returned as is.
        return if (key.e().c()) {
            val type: v_2 = key.e().type

            W_2(type, Variance.OUT_VARIANCE)
        } else {
            key.e()
        }
    }
}
