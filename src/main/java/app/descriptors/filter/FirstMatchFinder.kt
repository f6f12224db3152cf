package app.descriptors.filter

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.utils.DFS

/**
 * Stores the first visited descriptor accepted by [predicate] in [result]
 * and stops descending once a match has been found.
 */
class FirstMatchFinder(
    private val predicate: (CallableMemberDescriptor) -> Boolean,
    private val result: Ref.ObjectRef<CallableMemberDescriptor?>
) : DFS.AbstractNodeHandler<CallableMemberDescriptor, CallableMemberDescriptor?>() {

    /**
     * Returns false once a match is stored, which ends the descent into further descriptors.
     */
    override fun beforeChildren(current: CallableMemberDescriptor): Boolean {
        return result.element == null
    }

    override fun afterChildren(current: CallableMemberDescriptor) {
        // The null check keeps the first match; later accepted descriptors never replace it.
        if (result.element == null && predicate(current)) {
            result.element = current
        }
    }

    override fun result(): CallableMemberDescriptor? {
        return result.element
    }
}
