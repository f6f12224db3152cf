/*
 * Holds one request that names a program and says whether its recording should be kept. Gson maps
 * the fields to the JSON keys program_id and retain_this_recording. As a Parcelable, CREATOR
 * rebuilds an instance through the Parcel constructor, which must read the values in the same
 * order writeToParcel writes them: program id first, then the flag. equals, hashCode and toString
 * all cover both fields, so two requests with the same values compare equal and hash alike.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

@ApiModel(description = "Retain single recording request object.")
public class RetainSingleRecordingRequest implements Parcelable {

    /**
     * Android looks up this public static CREATOR to unmarshal the class; createFromParcel hands
     * the parcel to the Parcel constructor below.
     */
    public static final Creator<RetainSingleRecordingRequest> CREATOR = new Creator<RetainSingleRecordingRequest>() {
        @Override
        public RetainSingleRecordingRequest createFromParcel(final Parcel source) {
            return new RetainSingleRecordingRequest(source);
        }

        @Override
        public RetainSingleRecordingRequest[] newArray(final int size) {
            return new RetainSingleRecordingRequest[size];
        }
    };
    /**
     * The defaults mean a request built with the no-arg constructor carries "" and false rather
     * than null until the fields are set.
     */
    @SerializedName("program_id")
    private String programId = "";
    @SerializedName("retain_this_recording")
    private Boolean retainThisRecording = false;

    public RetainSingleRecordingRequest() {
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // this class, which keeps equals symmetric.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final RetainSingleRecordingRequest retainSingleRecordingRequest = (RetainSingleRecordingRequest) object;
        return Objects.equals(this.programId, retainSingleRecordingRequest.programId) &&
                Objects.equals(this.retainThisRecording, retainSingleRecordingRequest.retainThisRecording);
    }

    @Override
    public int hashCode() {
        return Objects.hash(programId, retainThisRecording);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class RetainSingleRecordingRequest {\n");

        sb.append("    programId: ").append(toIndentedString(programId)).append("\n");
        // For programId "p1" and flag true the result is "class RetainSingleRecordingRequest {\n
        // programId: p1\n    retainThisRecording: true\n}".
        sb.append("    retainThisRecording: ").append(toIndentedString(retainThisRecording)).append("\n");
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
        // writeValue tags each value with its type, so a null field survives the round trip as
        // null.
        dest.writeValue(programId);
        dest.writeValue(retainThisRecording);
    }

    public RetainSingleRecordingRequest(final Parcel in) {
        // The reads mirror the write order; swapping the two lines would make the casts throw
        // ClassCastException.
        this.programId = (String) in.readValue(null);
        this.retainThisRecording = (Boolean) in.readValue(null);
    }
}
