/*
 * Holds class ids built with ClassId.topLevel from JvmAnnotationNames: a set for the metadata,
 * JetBrains nullability, Target, Retention and Documented annotations, and a lone id for
 * Repeatable.
 */
package typecheck

import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

object TypeSets {
    /**
     * LinkedHashSet keeps the listed order when iterated.
     */
    @JvmField
    val specialTypes: LinkedHashSet<ClassId> = listOf(
        JvmAnnotationNames.METADATA_FQ_NAME,
        JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
        JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION,
        JvmAnnotationNames.TARGET_ANNOTATION,
        JvmAnnotationNames.RETENTION_ANNOTATION,
        JvmAnnotationNames.DOCUMENTED_ANNOTATION
    ).mapTo(LinkedHashSet()) { ClassId.topLevel(it) }

    @JvmField
    val specialType: ClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)
}
