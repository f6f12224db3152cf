/*
 * Implements ComponentContainer by resolving get and setOf through the provider lookups. Its
 * decode entry point checks the input buffer's layout before handing it to the subclass's
 * decodeInternal.
 */
package app.metadata

import androidx.media3.common.Metadata
import com.google.firebase.components.ComponentContainer
import androidx.media3.common.util.Assertions
import androidx.media3.extractor.metadata.MetadataInputBuffer
import java.nio.ByteBuffer

public open abstract class MetadataDecoder public constructor() : ComponentContainer {
  override fun <T> get(serviceClass: Class<T>): T {
    return getProvider(serviceClass).get()
  }

  override fun <T> setOf(serviceClass: Class<T>): Set<T> {
    return setOfProvider(serviceClass).get()
  }

  public open fun decodeMetadata(inputBuffer: MetadataInputBuffer): Metadata? {
    val buffer: ByteBuffer = inputBuffer.data!!
    // Because the buffer must be array-backed, at position 0 and with array offset 0,
    // decodeInternal can read the backing array from index 0; any other buffer raises
    // IllegalArgumentException.
    Assertions.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
    return decodeInternal(inputBuffer, buffer)
  }

  public abstract fun decodeInternal(inputBuffer: MetadataInputBuffer, inputBufferData: ByteBuffer): Metadata?
}
