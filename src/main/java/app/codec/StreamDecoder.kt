/*
 * Declares single-value reads: beginStructure returns an IndexedDecoder for element-by-element
 * reads, decodeInline returns a StreamDecoder that may be null, and decodeEnum yields an enum as
 * an Int, given its descriptor.
 */
package app.codec

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface StreamDecoder {
    fun decodeByte(): Byte

    fun decodeShort(): Short

    fun decodeDouble(): Double

    fun beginStructure(descriptor: SerialDescriptor): IndexedDecoder

    fun decodeFloat(): Float

    fun decodeChar(): Char

    fun decodeLong(): Long

    fun decodeCollectionSize(): Int

    fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>): T

    fun decodeEnum(descriptor: SerialDescriptor): Int

    fun decodeNotNullMark(): Boolean

    fun decodeBoolean(): Boolean

    fun decodeString(): String

    fun decodeInline(descriptor: SerialDescriptor): StreamDecoder?
}
