/*
 * Writes single string or boolean values, chainably; writes may throw IOException.
 */
package util.writer;

import java.io.IOException;

public interface ScalarWriter {
    ScalarWriter writeString(String value) throws IOException;

    ScalarWriter writeBoolean(boolean value) throws IOException;
}
