/*
 * Maps the recording quality strings HD and SD to enum constants, and the Adapter bound through
 * @JsonAdapter makes Gson read and write those strings through fromValue and getValue.
 */
package com.symerex.platform.guide.dto;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(Quality.Adapter.class)
public enum Quality {
    HD("HD"),
    
    SD("SD");

    private String value;

    Quality (String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Case-sensitive lookup by value: "HD" gives HD, but "hd" or null gives null rather than an
     * exception, so callers must handle null.
     */
    public static Quality fromValue(String v) {
        for (Quality b : Quality.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }

    public static class Adapter extends TypeAdapter<Quality> {
        @Override
        public void write(final JsonWriter jsonWriter, final Quality enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public Quality read(final JsonReader jsonReader) throws IOException {
            String value =  jsonReader.nextString();
            return Quality.fromValue(String.valueOf(value));
        }
    }
}
