package util.writer;

import java.io.IOException;

/**
 * Encodes one value of a registered class as a single scalar through a ScalarWriter.
 */
public interface ValueEncoder {
    void encode(Object value, ScalarWriter writer) throws IOException;
}
