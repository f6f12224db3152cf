/*
 * Rx function with two modes chosen by the opcode fixed at construction. Opcode 0 builds
 * ContentData by calling fn with the input Recording and param as a HashMap. Any other opcode
 * treats param as a mapper to an ObservableSource and fn as a BiFunction.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.internal.operators.observable.d0_2
import java.util.Objects

class RecordingContentMapper(@JvmField val opcode: Int, @JvmField val fn: Any?, @JvmField val param: Any?) : io.reactivex.rxjava3.functions.Function<Any, Any?> {

    override fun apply(t: Any): Any? {
        when (opcode) {
            0 -> {
                // If the opcode does not match the types of fn and param, these casts throw
                // ClassCastException inside apply.
                val recording = t as Recording
                @Suppress("UNCHECKED_CAST")
                return (fn as (Recording, HashMap<*, *>) -> ContentData)(recording, param as HashMap<*, *>)
            }
            else -> {
                // Maps the value to a source and pairs its items with the value through the combiner
                val source = Objects.requireNonNull((param as io.reactivex.rxjava3.functions.Function<Any, *>).apply(t), "The mapper returned a null ObservableSource")
                return d0_2(source as io.reactivex.rxjava3.core.ObservableSource<*>, M7.h_2(1, fn as io.reactivex.rxjava3.functions.BiFunction<*, *, *>, t))
            }
        }
    }
}
