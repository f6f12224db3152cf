package util.writer;

import java.io.IOException;

/**
 * Encodes the fields of one object of a registered class through a StructuredWriter; the caller
 * opens and closes the object around it.
 */
public interface ObjectEncoder {
    void encode(Object value, StructuredWriter writer) throws IOException;
}
