/*
 * Carries the per-channel settings for a series recording update: a post-roll duration, a channel
 * id and whether repeat airings may be recorded. UpdateSeriesRecording holds a list of these. Gson
 * maps the fields to the snake_case keys. The Parcelable round trip depends on writeToParcel and
 * the Parcel constructor using the same order: duration, channel, flag. equals, hashCode and
 * toString cover all three fields.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

@ApiModel(description = "Represents update series request containing series and channel.")
public class UpdateSeriesChannelInfo implements Parcelable {

    public static final Creator<UpdateSeriesChannelInfo> CREATOR = new Creator<UpdateSeriesChannelInfo>() {
        @Override
        public UpdateSeriesChannelInfo createFromParcel(final Parcel source) {
            return new UpdateSeriesChannelInfo(source);
        }

        @Override
        public UpdateSeriesChannelInfo[] newArray(final int size) {
            return new UpdateSeriesChannelInfo[size];
        }
    };
    /**
     * The fields are boxed types, so they can become null after deserialization; the defaults 0,
     * "" and false apply only to instances made with the no-arg constructor.
     */
    @SerializedName("post_roll_duration")
    private Integer postRollDuration = 0;
    @SerializedName("channel_id")
    private String channelId = "";
    @SerializedName("allow_repeat_recording")
    private Boolean allowRepeatRecording = false;

    public UpdateSeriesChannelInfo() {
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        final UpdateSeriesChannelInfo updateSeriesChannelInfo = (UpdateSeriesChannelInfo) object;
        // Objects.equals treats two nulls as equal, so instances with matching null fields compare
        // equal, and hashCode stays consistent with that.
        return Objects.equals(this.postRollDuration, updateSeriesChannelInfo.postRollDuration) &&
                Objects.equals(this.channelId, updateSeriesChannelInfo.channelId) &&
                Objects.equals(this.allowRepeatRecording, updateSeriesChannelInfo.allowRepeatRecording);
    }

    @Override
    public int hashCode() {
        return Objects.hash(postRollDuration, channelId, allowRepeatRecording);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class UpdateSeriesChannelInfo {\n");

        // For duration 5, channel "c1" and repeats false, the lines read "    postRollDuration:
        // 5", "    channelId: c1" and "    allowRepeatRecording: false".
        sb.append("    postRollDuration: ").append(toIndentedString(postRollDuration)).append("\n");
        sb.append("    channelId: ").append(toIndentedString(channelId)).append("\n");
        sb.append("    allowRepeatRecording: ").append(toIndentedString(allowRepeatRecording)).append("\n");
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
        // writeValue records each value's type, so a null field is written and read back as null
        // instead of failing.
        dest.writeValue(postRollDuration);
        dest.writeValue(channelId);
        dest.writeValue(allowRepeatRecording);
    }

    public UpdateSeriesChannelInfo(final Parcel in) {
        // The reads must follow the write order exactly. Reading the String first, for example,
        // would make the Integer cast throw ClassCastException.
        this.postRollDuration = (Integer) in.readValue(null);
        this.channelId = (String) in.readValue(null);
        this.allowRepeatRecording = (Boolean) in.readValue(null);
    }
}
