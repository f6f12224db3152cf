package typecheck

import kotlin.reflect.jvm.internal.impl.load.java.t_2

object TypeSets {
    /**
     * LinkedHashSet keeps the listed order when iterated and gives set lookups.
     */
    @JvmField
    val specialTypes: LinkedHashSet<ta.b_2> = listOf(
        t_2.a,
        t_2.h,
        t_2.i,
        t_2.c,
        t_2.d,
        t_2.f
    ).mapTo(LinkedHashSet()) { ta.b_2.j(it) }

    @JvmField
    val specialType: ta.b_2 = ta.b_2.j(t_2.g)
}
