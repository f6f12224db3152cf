/*
 * Wraps a list of RetainSingleRecordingRequest objects under the single JSON key
 * retain_single_recording_request, so several retain requests travel in one body. writeToParcel
 * writes the whole list as one value. The Parcel constructor reads it back using the element
 * class's loader, so each element is rebuilt through its own CREATOR. equals and hashCode delegate
 * to the list, so both element order and every element's fields count.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Contains list of retain single recording request objects.")
public class RetainSingleRecordingRequests implements Parcelable {

    public static final Creator<RetainSingleRecordingRequests> CREATOR = new Creator<RetainSingleRecordingRequests>() {
        @Override
        public RetainSingleRecordingRequests createFromParcel(final Parcel source) {
            return new RetainSingleRecordingRequests(source);
        }

        @Override
        public RetainSingleRecordingRequests[] newArray(final int size) {
            return new RetainSingleRecordingRequests[size];
        }
    };
    /**
     * Starts as an empty list rather than null, so a freshly built wrapper serializes an empty
     * array.
     */
    @SerializedName("retain_single_recording_request")
    private List<RetainSingleRecordingRequest> retainSingleRecordingRequests = new ArrayList<>();

    public RetainSingleRecordingRequests() {
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final RetainSingleRecordingRequests retainSingleRecordingRequests1 = (RetainSingleRecordingRequests) object;
        // List equality is element by element in order, so the same requests in a different order
        // are not equal.
        return Objects.equals(this.retainSingleRecordingRequests, retainSingleRecordingRequests1.retainSingleRecordingRequests);
    }

    @Override
    public int hashCode() {
        return Objects.hash(retainSingleRecordingRequests);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class RetainSingleRecordingRequests {\n");

        // The list prints as "[...]" with each element's multi-line toString inside.
        // toIndentedString then adds four more spaces after each newline, so an element's field
        // lines end up indented by eight spaces.
        sb.append("    retainSingleRecordingRequest: ").append(toIndentedString(retainSingleRecordingRequests)).append("\n");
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
        // Parcel.writeValue writes a List element by element, and each Parcelable element is
        // written with its class name followed by its own writeToParcel output.
        dest.writeValue(retainSingleRecordingRequests);
    }

    public RetainSingleRecordingRequests(final Parcel in) {
        // Passing the element class's loader lets the parcel resolve RetainSingleRecordingRequest
        // when it reads each element. The cast to the generic list type is unchecked.
        this.retainSingleRecordingRequests = (List<RetainSingleRecordingRequest>) in
                .readValue(RetainSingleRecordingRequest.class.getClassLoader());
    }
}
