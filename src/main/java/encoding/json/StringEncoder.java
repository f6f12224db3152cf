/*
 * Encodes a String by passing it unchanged to the writer's writeString; any other type fails the
 * cast with ClassCastException.
 */
package encoding.json;

import androidx.annotation.NonNull;

import util.writer.ScalarWriter;
import util.writer.ValueEncoder;

import java.io.IOException;

/** An encoder for java.lang.String. */
public final class StringEncoder implements ValueEncoder {

    @Override
    public void encode(@NonNull Object value, @NonNull ScalarWriter writer) throws IOException {
        String name = (String) value;
        writer.writeString(name);
    }
}
