/*
 * Collects the encoder tables for JSON output. objectEncoders maps a class to an encoder that
 * fills a JSON object, and valueEncoders maps a class to one that writes a single scalar. The
 * constructor preloads value encoders for String, Boolean and Date. registerEncoder adds an object
 * encoder and removes any value encoder for the same class, so a class registered through these
 * paths sits in only one table. DateEncoder writes dates in UTC ISO-8601 form with milliseconds.
 */
package encoding.json;

import androidx.annotation.NonNull;

import config.Configurator;

import util.writer.ObjectEncoder;
import util.writer.ScalarWriter;
import util.writer.ValueEncoder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements Configurator<JsonDataEncoderBuilder> {

    public static final UnknownTypeEncoder unknownTypeEncoder =
            new UnknownTypeEncoder(0);
    
    public static final StringEncoder stringEncoder = new StringEncoder();
    public static final BooleanEncoder booleanEncoder = new BooleanEncoder();
    public static final DateEncoder dateEncoder = new DateEncoder();

    public final HashMap objectEncoders = new HashMap<>();
    public final HashMap valueEncoders = new HashMap<>();
    /**
     * The shared kind-0 UnknownTypeEncoder, which throws for any value it is given.
     */
    public final UnknownTypeEncoder fallbackEncoder = unknownTypeEncoder;
    public boolean ignoreNulls = false;

    public JsonDataEncoderBuilder() {
        valueEncoders.put(String.class, stringEncoder);
        // Each remove mirrors the one in registerEncoder, keeping a class out of the other table.
        objectEncoders.remove(String.class);
        valueEncoders.put(Boolean.class, booleanEncoder);
        objectEncoders.remove(Boolean.class);
        valueEncoders.put(Date.class, dateEncoder);
        objectEncoders.remove(Date.class);
    }

    @NonNull
    @Override
    public Configurator<JsonDataEncoderBuilder> registerEncoder(
            @NonNull Class cls, @NonNull ObjectEncoder objectEncoder) {
        objectEncoders.put(cls, objectEncoder);
        valueEncoders.remove(cls);
        return this;
    }


    public static final class DateEncoder implements ValueEncoder {
        public static final SimpleDateFormat isoFormat;

        static {
            // SimpleDateFormat keeps mutable state, so this shared instance is used only inside
            // the synchronized block in encode.
            isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(@NonNull Object value, @NonNull ScalarWriter writer) throws IOException {
            Date date = (Date) value;
            String formatted;
            synchronized (isoFormat) {
                formatted = isoFormat.format(date);
            }
            writer.writeString(formatted);
        }
    }
}
