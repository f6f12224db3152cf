/*
 * Declares reads of one structure's elements, each addressed by a descriptor and an element index.
 * StreamDecoder.beginStructure hands out this type, and decodeInlineElement hands back a
 * StreamDecoder, so the two interfaces nest into each other for structures within structures. The
 * alias g0 is the same SerialDescriptor type, so parameters of either spelling take the same
 * descriptor.
 */
package app.codec

import app.metadata.MetadataDecoder
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor as g0

interface IndexedDecoder {
    fun getSerializersModule(): MetadataDecoder

    fun decodeElementIndex(descriptor: SerialDescriptor): Int

    fun decodeByteElement(descriptor: g0, index: Int): Byte

    fun decodeCharElement(descriptor: g0, index: Int): Char

    fun decodeShortElement(descriptor: g0, index: Int): Short

    fun decodeBooleanElement(descriptor: g0, index: Int): Boolean

    fun decodeIntElement(descriptor: g0, index: Int): Int

    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long

    fun decodeFloatElement(descriptor: g0, index: Int): Float

    fun decodeDoubleElement(descriptor: g0, index: Int): Double

    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    /**
     * An inline element is read through the returned StreamDecoder's single-value methods rather
     * than through this interface.
     */
    fun decodeInlineElement(descriptor: g0, index: Int): StreamDecoder

    fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T

    fun decodeNullableElement(descriptor: SerialDescriptor, previousValue: Any?): Any?

    fun endStructure(descriptor: SerialDescriptor)
}
