/*
 * Declares writes of one structure's elements, each given a descriptor, an element index and a
 * value. StreamEncoder.beginStructure hands out this type and encodeInlineElement hands back a
 * StreamEncoder for inline values. Unlike the decoding side, most descriptor, serializer and
 * string parameters here accept null.
 */
package app.codec

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor as g0

interface IndexedEncoder {
    fun shouldEncodeElementDefault(descriptor: SerialDescriptor?): Boolean

    fun encodeLongElement(descriptor: SerialDescriptor?, index: Int, value: Long)

    fun encodeShortElement(descriptor: g0?, index: Int, value: Short)

    fun encodeCharElement(descriptor: g0?, index: Int, value: Char)

    fun encodeByteElement(descriptor: g0, i: Int, value: Byte)

    fun encodeFloatElement(descriptor: g0?, index: Int, value: Float)

    fun encodeDoubleElement(descriptor: g0?, index: Int, value: Double)

    fun encodeInlineElement(descriptor: g0?, index: Int): StreamEncoder

    fun <T> encodeSerializableElement(descriptor: SerialDescriptor?, index: Int, serializer: SerializationStrategy<T?>?, value: T?)

    fun encodeStringElement(descriptor: SerialDescriptor?, index: Int, value: String?)

    fun encodeBooleanElement(descriptor: g0?, index: Int, value: Boolean)

    fun encodeIntElement(descriptor: g0?, index: Int, value: Int)

    fun endStructure(descriptor: SerialDescriptor)

    /**
     * Takes a descriptor and a string but no element index, unlike every other element write here.
     */
    fun encodeNamedString(entry: SerialDescriptor, prev: String)
}
