/*
 * Holds the total buffering time and occurrence count for a playback payload, serialized by Gson
 * under the annotated keys, with value-based equals and hashCode over both fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Objects;

public class BufferingInfo extends BaseEvent {
    @SerializedName("buffering_duration_total")
    public long BufferingDurationTotalSeconds = 0;
    @SerializedName("buffering_occurences")
    public int BufferingOccurrences = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        BufferingInfo that = (BufferingInfo) o;
        return Long.valueOf(BufferingDurationTotalSeconds).equals(that.BufferingDurationTotalSeconds)
                && Integer.valueOf(BufferingOccurrences).equals(that.BufferingOccurrences);
    }

    @Override
    public int hashCode() {
        return Objects.hash(BufferingDurationTotalSeconds, BufferingOccurrences);
    }

    public void update(long buffering_duration_total, int buffering_occurences_total) {
        // The total arrives in milliseconds, and integer division truncates it to whole seconds,
        // so 2500 becomes 2 and 999 becomes 0.
        BufferingDurationTotalSeconds = buffering_duration_total / 1000;
        BufferingOccurrences = buffering_occurences_total;
    }

}
