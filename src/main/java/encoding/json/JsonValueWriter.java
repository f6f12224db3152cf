/*
 * Writes values as JSON through android.util.JsonWriter, using encoder tables supplied at
 * construction. encodeValue chooses the output by type in a fixed order: null, Number, arrays
 * (byte arrays as Base64), collections, String-keyed maps, object encoders, value encoders, enums
 * by name, then the fallback. encodeField writes a property name and then the value. Object and
 * value encoders call back into the name*, value* and write* methods, so nested values recurse
 * through encodeValue.
 */
package encoding.json;

import android.util.Base64;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.EncodingException;

import util.writer.FieldDescriptor;
import util.writer.ObjectEncoder;
import util.writer.ScalarWriter;
import util.writer.StructuredWriter;
import util.writer.ValueEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class JsonValueWriter implements StructuredWriter, ScalarWriter {

    /**
     * Looked up before valueEncoders in encodeValue, so a class in both tables is written as an
     * object.
     */
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final UnknownTypeEncoder fallbackEncoder;
    /**
     * When true, encodeField writes neither name nor value for a null field; when false, the field
     * is written as name: null.
     */
    public final boolean ignoreNulls;
    public final JsonWriter jsonWriter;

    // Do not allow any write operations on parent context since this context is created
    public final boolean open = true;

    public JsonValueWriter(
            @NonNull Writer output,
           @NonNull HashMap objectEncoders,
            @NonNull HashMap valueEncoders,
           @NonNull UnknownTypeEncoder fallbackEncoder,
            boolean ignoreNulls) {
        this.jsonWriter = new JsonWriter(output);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }

    /**
     * This method, valueLong, nameLong and nameBoolean each write a property name and then its
     * value, so they belong inside an object opened by encodeValue; JsonWriter throws if a name is
     * written outside an object.
     */
    @Override
    @NonNull
    public StructuredWriter nameNumber(int value, @NonNull String name) throws IOException {
        checkOpen();
        jsonWriter.name(name);
        checkOpen();
        jsonWriter.value(value);
        return this;
    }
    
    @Override
    @NonNull
    public StructuredWriter valueLong(FieldDescriptor field, long value) throws IOException {
        String name = field.name;
        checkOpen();
        jsonWriter.name(name);
        checkOpen();
        jsonWriter.value(value);
        return this;
    }

    @NonNull
    @Override
    public StructuredWriter valueObject(FieldDescriptor field, @Nullable Object value) throws IOException {
        // Nulls are handled by encodeField according to ignoreNulls; other values go through
        // encodeValue.
        return encodeField(value, field.name);
    }

    @NonNull
    @Override
    public StructuredWriter nameObject(@Nullable Object value, @NonNull String name) throws IOException {
        return encodeField(value, name);
    }
    
    @Override
    @NonNull
    public StructuredWriter nameLong(long value, @NonNull String name) throws IOException {
        checkOpen();
        jsonWriter.name(name);
        checkOpen();
        jsonWriter.value(value);
        return this;
    }
    
    @Override
    @NonNull
    public StructuredWriter nameBoolean(@NonNull String name, boolean value) throws IOException {
        checkOpen();
        jsonWriter.name(name);
        checkOpen();
        jsonWriter.value(value);
        return this;
    }
    
    /**
     * Writes a bare value with no name, for value encoders such as StringEncoder; JsonWriter
     * writes a null string as JSON null.
     */
    @Override
    @NonNull
    public ScalarWriter writeString(@Nullable String value) throws IOException {
        checkOpen();
        jsonWriter.value(value);
        return this;
    }

    @NonNull
    @Override
    public ScalarWriter writeBoolean(boolean value) throws IOException {
        checkOpen();
        jsonWriter.value(value);
        return this;
    }

    /** Throws IllegalStateException if this context may no longer be used. */
    public void checkOpen() {
        if (!open) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use this context"
                            + " anymore.");
        }
    }

    @NonNull
    public JsonValueWriter encodeValue(@Nullable Object value) throws IOException {

        // A null always becomes JSON null here, whatever ignoreNulls says; only encodeField skips
        // nulls.
        if (value == null) {
            jsonWriter.nullValue();
            return this;
        }

        else if (value instanceof Number) {
            jsonWriter.value((Number)value);
            return this;
        }
        
        if (value.getClass().isArray()) {
            // Byte arrays are written as Base64 strings, other arrays as JSON arrays
            if (value instanceof byte[]) {
            	byte[] bytes = (byte[]) value;
                checkOpen();
                jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
                return this;
            }
            // Primitive arrays are written element by element. Number[] and other object arrays
            // recurse through encodeValue, so their elements follow the same type rules. For
            // example, int[]{1, 2} gives [1,2], and String[]{"a", null} gives ["a",null].
            jsonWriter.beginArray();
            if (value instanceof int[]) {
                for (int i : (int[]) value) {
                    jsonWriter.value(i);
                }
            } 
            else if (value instanceof long[]) {
                for (long i : (long[]) value) {
                    checkOpen();
                    jsonWriter.value(i);
                }
            } 
            else if (value instanceof double[]) {
                for (double i : (double[]) value) {
                    jsonWriter.value(i);
                }
            } 
            else if (value instanceof boolean[]) {
                for (boolean i : (boolean[]) value) {
                    jsonWriter.value(i);
                }
            } 
            else if (value instanceof Number[]) {
                for (Number i : (Number[]) value) {
                    encodeValue(i);
                }
            } 
            else {
                for (Object i : (Object[]) value) {
                    encodeValue(i);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        
        // Elements keep the collection's iteration order, and each one goes through encodeValue.
        if (value instanceof Collection) {
            Collection collection = (Collection) value;
            jsonWriter.beginArray();
            for (Object element : collection) {
                encodeValue(element);
            }
            jsonWriter.endArray();
            return this;
        }
        
        
        // Each entry becomes a property through encodeField, so with ignoreNulls on, null map
        // values are dropped too. A ClassCastException in this block is rethrown as
        // EncodingException naming the key and its class.
        if (value instanceof Map) {
            Map map = (Map) value;
            jsonWriter.beginObject();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            	Object key = entry.getKey();
            	try {
                    String keyStr = (String) key;
                    encodeField(entry.getValue(), keyStr);	
            	}
            	catch(ClassCastException x) {
                    String message = String.format(
                            "Only String keys are currently supported in maps, got %s of type %s instead.",
                            key, key.getClass());
            		throw new EncodingException(message, x);
            	}
            }
            jsonWriter.endObject();
            return this;
        }
        
        // Both table lookups use the exact runtime class, so an instance of a subclass doesn't
        // match an encoder registered for its parent.
        Class<?> clazz = value.getClass();
        {
            ObjectEncoder encoder = (ObjectEncoder) objectEncoders.get(clazz);
            if (encoder != null) {
                // The object encoder writes only properties; the braces around them are written
                // here.
                jsonWriter.beginObject();
                encoder.encode(value, this);
                jsonWriter.endObject();
                return this;
            }
        }

        
        {
        	Class valueClass = value.getClass();
        	ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(valueClass);
            if (valueEncoder != null) {
            	valueEncoder.encode(value, this);
                return this;
            }
        }
        
        // An enum without a registered encoder is written as its constant's name string.
        if (value instanceof Enum) {
            String name = ((Enum) value).name();
            checkOpen();
            jsonWriter.value(name);
            return this;
        }
        
        
        // Every other value reaches the fallback inside a fresh object; the UnknownTypeEncoder
        // passed in throws EncodingException naming the class.
        jsonWriter.beginObject();
        fallbackEncoder.encode(value, this);
        jsonWriter.endObject();
        return this;
    }

    /**
     * For example, encoding (null, "id") writes "id":null when ignoreNulls is false, and writes
     * nothing when it is true.
     */
    public JsonValueWriter encodeField(Object value, String name) throws IOException {
        if (ignoreNulls) {
            if (value != null) {
            	checkOpen();
            	jsonWriter.name(name);
                encodeValue(value);
            }
        }
        else {
        	checkOpen();
        	jsonWriter.name(name);
            if (value == null) {
                jsonWriter.nullValue();
            }
            else {
                encodeValue(value);
            }
        }
        return this;
    }

}
