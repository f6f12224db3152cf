/*
 * Lists the four recording states AVAILABLE, UNAVAILABLE, QUEUED and INPROGRESS with their JSON
 * strings, and the Adapter attached through @JsonAdapter makes Gson read and write those strings
 * through fromValue and getValue.
 */
package com.symerex.platform.guide.dto;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(RecordingStbStatus.Adapter.class)
public enum RecordingStbStatus {
    AVAILABLE("AVAILABLE"),
    
    UNAVAILABLE("UNAVAILABLE"),
    
    QUEUED("QUEUED"),
    
    INPROGRESS("INPROGRESS");

    private String value;

    RecordingStbStatus (String v) {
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
     * Linear exact-match scan over the four constants; a state outside them, such as "IN_PROGRESS"
     * with an underscore, yields null, which Adapter.read passes straight to the caller.
     */
    public static RecordingStbStatus fromValue(String v) {
        for (RecordingStbStatus b : RecordingStbStatus.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }

    public static class Adapter extends TypeAdapter<RecordingStbStatus> {
        @Override
        public void write(final JsonWriter jsonWriter, final RecordingStbStatus enumeration) throws IOException {
            jsonWriter.value(enumeration.getValue());
        }

        @Override
        public RecordingStbStatus read(final JsonReader jsonReader) throws IOException {
            String value =  jsonReader.nextString();
            return RecordingStbStatus.fromValue(String.valueOf(value));
        }
    }
}
