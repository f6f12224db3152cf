/*
 * Declares single-value writes mirroring StreamDecoder: beginStructure returns an IndexedEncoder
 * for element writes, encodeInline returns a StreamEncoder that may be null, encodeEnum writes an
 * enum as its descriptor plus index, and encodeNull writes an absent value.
 */
package app.codec

import app.metadata.MetadataDecoder
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface StreamEncoder {
    fun getSerializersModule(): MetadataDecoder

    fun encodeShort(value: Short)

    fun encodeByte(value: Byte)

    fun encodeDouble(value: Double)

    fun beginStructure(element: SerialDescriptor): IndexedEncoder

    fun encodeFloat(value: Float)

    fun encodeChar(value: Char)

    fun encodeLong(value: Long)

    fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T)

    fun encodeInline(descriptor: SerialDescriptor): StreamEncoder?

    fun encodeBoolean(value: Boolean)

    fun encodeString(value: String)

    fun encodeEnum(descriptor: SerialDescriptor, index: Int)

    fun encodeInt(value: Int)

    fun encodeNull()
}
