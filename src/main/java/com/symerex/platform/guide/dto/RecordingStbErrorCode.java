/*
 * Names the two recording error codes this type accepts, OUT_OF_DISK_SPACE and IO_ERROR, as enum
 * constants carrying their JSON strings, and the Adapter attached through @JsonAdapter makes Gson
 * convert through those strings.
 */
package com.symerex.platform.guide.dto;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(RecordingStbErrorCode.Adapter.class)
public enum RecordingStbErrorCode {
    OUT_OF_DISK_SPACE("OUT_OF_DISK_SPACE"),
    
    IO_ERROR("IO_ERROR");

    private String value;

    RecordingStbErrorCode (String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static RecordingStbErrorCode fromValue(String v) {
        for (RecordingStbErrorCode b : RecordingStbErrorCode.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }

    public static class Adapter extends TypeAdapter<RecordingStbErrorCode> {
        @Override
        public void write(final JsonWriter jsonWriter, final RecordingStbErrorCode enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public RecordingStbErrorCode read(final JsonReader jsonReader) throws IOException {
            // nextString also accepts a JSON number and returns its text, so 404 is looked up as
            // "404", matches no code and gives null, as does any unknown string.
            String value =  jsonReader.nextString();
            return RecordingStbErrorCode.fromValue(String.valueOf(value));
        }
    }
}
