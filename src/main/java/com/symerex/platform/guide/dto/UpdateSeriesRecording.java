/*
 * Forms the request for updating one series recording: a series id, a list of RecordingDevices and
 * a list of UpdateSeriesChannelInfo entries, one per channel setting. Gson maps the fields to
 * series_id, recording_devices and update_series_channel_info. writeToParcel writes the three
 * values in order. The Parcel constructor reads them back in that same order and supplies each
 * list's element class loader so the elements can be unmarshalled. equals and hashCode cover all
 * three fields, with the lists compared element by element in order.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Contains multiple requests for updating a series recording for given series and channel.")
public class UpdateSeriesRecording implements Parcelable {

    public static final Creator<UpdateSeriesRecording> CREATOR = new Creator<UpdateSeriesRecording>() {
        @Override
        public UpdateSeriesRecording createFromParcel(final Parcel source) {
            return new UpdateSeriesRecording(source);
        }

        @Override
        public UpdateSeriesRecording[] newArray(final int size) {
            return new UpdateSeriesRecording[size];
        }
    };
    @SerializedName("series_id")
    private String seriesId = "";
    /**
     * Both lists start empty rather than null, so a new instance serializes empty arrays until it
     * is filled.
     */
    @SerializedName("recording_devices")
    private List<RecordingDevices> recordingDevices = new ArrayList<>();
    @SerializedName("update_series_channel_info")
    private List<UpdateSeriesChannelInfo> updateSeriesChannelInfos = new ArrayList<>();

    public UpdateSeriesRecording() {
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final UpdateSeriesRecording updateSeriesRecording = (UpdateSeriesRecording) object;
        // Lists compare by position, so the same channel entries in a different order make two
        // requests unequal.
        return Objects.equals(this.seriesId, updateSeriesRecording.seriesId) &&
                Objects.equals(this.recordingDevices, updateSeriesRecording.recordingDevices) &&
                Objects.equals(this.updateSeriesChannelInfos, updateSeriesRecording.updateSeriesChannelInfos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(seriesId, recordingDevices, updateSeriesChannelInfos);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class UpdateSeriesRecording {\n");

        sb.append("    seriesId: ").append(toIndentedString(seriesId)).append("\n");
        // Each list prints as "[...]" holding its elements' multi-line toString output.
        // toIndentedString adds four spaces after every newline, which pushes nested field lines
        // one level deeper.
        sb.append("    recordingDevices: ").append(toIndentedString(recordingDevices)).append("\n");
        sb.append("    updateSeriesChannelInfos: ").append(toIndentedString(updateSeriesChannelInfos)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns the value's string form with every line after the first indented by four spaces, or "null".
     */
    private static String toIndentedString(final Object value) {
        if (value == null) {
            return "null";
        }
        return value.toString().replace("\n", "\n    ");
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeValue(seriesId);
        // Each list is written as one value, element by element, so the reader must read it back
        // as one value at the same position.
        dest.writeValue(recordingDevices);
        dest.writeValue(updateSeriesChannelInfos);
    }

    public UpdateSeriesRecording(final Parcel in) {
        this.seriesId = (String) in.readValue(null);
        // Passing the element class's loader lets the parcel find RecordingDevices while reading
        // the list. Without a suitable loader the elements cannot be rebuilt.
        this.recordingDevices = (List<RecordingDevices>) in
                .readValue(RecordingDevices.class.getClassLoader());
        // This read must come after the RecordingDevices list to match the write order. It uses
        // UpdateSeriesChannelInfo's loader, so its CREATOR rebuilds each entry.
        this.updateSeriesChannelInfos = (List<UpdateSeriesChannelInfo>) in
                .readValue(UpdateSeriesChannelInfo.class.getClassLoader());
    }
}
