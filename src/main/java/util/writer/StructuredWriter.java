package util.writer;

import java.io.IOException;

/**
 * Writes structured data.
 */
public interface StructuredWriter {
    /**
     * The name* methods are deprecated, and the value* methods key each field by FieldDescriptor.
     */
    @Deprecated
    StructuredWriter nameBoolean(String name, boolean value) throws IOException;

    @Deprecated
    StructuredWriter nameLong(long index, String name) throws IOException;

    @Deprecated
    StructuredWriter nameObject(Object context, String name) throws IOException;

    @Deprecated
    StructuredWriter nameNumber(int index, String name) throws IOException;

    /**
     * Each call returns a StructuredWriter and may throw IOException.
     */
    StructuredWriter valueLong(FieldDescriptor index, long value) throws IOException;

    StructuredWriter valueObject(FieldDescriptor index, Object value) throws IOException;
}
