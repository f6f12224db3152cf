/*
 * Encodes a Boolean by unboxing it and passing it to the writer's writeBoolean; any other type
 * fails the cast with ClassCastException.
 */
package encoding.json;

import androidx.annotation.NonNull;

import util.writer.ScalarWriter;
import util.writer.ValueEncoder;

import java.io.IOException;

/** An encoder for Boolean. */
public final class BooleanEncoder implements ValueEncoder {

    @Override
    public void encode(@NonNull Object value, @NonNull ScalarWriter writer) throws IOException {
        Boolean bool = (Boolean) value;
        writer.writeBoolean(bool);
    }
}
