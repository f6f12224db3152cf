/*
 * Annotation visitor that sets the shared BooleanRef to true when it meets the repeatable
 * annotation container meta-annotation named by JvmAbi.
 */
package typecheck

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

class FlagSettingVisitor(val flag: Ref.BooleanRef) : KotlinJvmBinaryClass.AnnotationVisitor {
    override fun visitEnd() {}

    /**
     * Returning null skips the annotation's arguments; the flag is never reset here, so a single
     * match keeps it true.
     */
    override fun visitAnnotation(name: ClassId, desc: SourceElement): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
        if (name == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION()) {
            flag.element = true
        }

        return null
    }
}
