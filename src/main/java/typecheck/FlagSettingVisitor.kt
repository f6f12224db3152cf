package typecheck

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.load.java.s_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.n_2

class FlagSettingVisitor(val flag: Ref.BooleanRef) : n_2.c_2 {
    override fun a() {}

    /**
     * Only sets the flag and never clears it, so one matching name keeps it true for later calls.
     */
    override fun b(name: ta.b_2, desc: ka.b_2): n_2.a_2? {
        if (name == s_2.b) {
            flag.element = true
        }

        return null
    }
}
