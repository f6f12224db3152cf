/*
 * Checks JsonValueWriter with encoders taken from a JsonDataEncoderBuilder. It covers byte arrays,
 * dates, lists, a registered object encoder, dropping nulls when ignoreNulls is set, and the error
 * for a type with no encoder. The writer helper copies the builder's encoder maps, fallback and
 * ignoreNulls straight into the constructor, so each test's builder settings decide the output.
 */
package encoding.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.firebase.encoders.EncodingException;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.writer.FieldDescriptor;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonValueWriterTest {

    static final class Point {
        final int x;
        final String label;

        Point(int x, String label) {
            this.x = x;
            this.label = label;
        }
    }

    private static JsonValueWriter writer(StringWriter out, JsonDataEncoderBuilder builder) {
        return new JsonValueWriter(out, builder.objectEncoders, builder.valueEncoders,
                builder.fallbackEncoder, builder.ignoreNulls);
    }

    @Test
    public void writesBuiltInsRegisteredObjectsAndSkipsNullsWhenAsked() throws Exception {
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
        // Writes x as a long and label as an object. With ignoreNulls set, the null label is left
        // out, giving {"x":3}.
        builder.registerEncoder(Point.class, (value, ctx) -> {
            Point p = (Point) value;
            ctx.valueLong(new FieldDescriptor("x"), p.x);
            ctx.valueObject(new FieldDescriptor("label"), p.label);
        });
        builder.ignoreNulls = true;
        Map<String, Object> map = new LinkedHashMap<>();
        // The bytes 1, 2, 3 are written as base64, "AQID".
        map.put("bytes", new byte[] {1, 2, 3});
        // Date(0) is the epoch, written as UTC text with milliseconds.
        map.put("when", new Date(0));
        map.put("none", null);
        map.put("list", Arrays.asList(true, 2, new Point(3, null)));
        StringWriter out = new StringWriter();
        // The result is buffered in jsonWriter, so it must be flushed before the StringWriter
        // holds it.
        writer(out, builder).encodeValue(map).jsonWriter.flush();
        assertEquals("{\"bytes\":\"AQID\",\"when\":\"1970-01-01T00:00:00.000Z\","
                + "\"list\":[true,2,{\"x\":3}]}", out.toString());
    }

    @Test
    public void nullsAreWrittenByDefaultAndUnknownTypesFail() throws Exception {
        StringWriter out = new StringWriter();
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("none", null);
        writer(out, new JsonDataEncoderBuilder()).encodeValue(map).jsonWriter.flush();
        // With the default builder, a null value is written as JSON null.
        assertEquals("{\"none\":null}", out.toString());
        try {
            // Plain Object has no registered encoder, so the default fallback throws with the
            // type's name.
            writer(new StringWriter(), new JsonDataEncoderBuilder()).encodeValue(new Object());
            fail();
        } catch (EncodingException expected) {
            assertEquals("Couldn't find encoder for type java.lang.Object", expected.getMessage());
        }
    }
}
