/*
 * Holds one channel's settings for a series recording request (a post-roll duration, a channel id
 * and a repeat-recording flag) and moves them through Gson JSON under the @SerializedName keys and
 * between Android components as a Parcelable. The class has no accessors, so its fields are filled
 * only by Gson reflection or by the Parcel constructor. writeToParcel and the Parcel constructor
 * must handle the three fields in the same order, and equals, hashCode and toString cover those
 * same three fields.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
* Create Series Channel Info Entity
*/
@ApiModel(description = "Create Series Channel Info Entity")
public class CreateSeriesChannelInfo implements Parcelable
{
    
    /**
     * These defaults hold for objects built by the no-argument constructor, which Gson uses, so a
     * JSON reply missing a key keeps 0, an empty string or false; a Parcel copy instead gets
     * exactly what was written, null included.
     */
    @SerializedName("post_roll_duration")
    private Integer postRollDuration = 0;
    @SerializedName("channel_id")
    private String channelId = "";
    @SerializedName("allow_repeat_recording")
    private Boolean allowRepeatRecording = false;
    
    public CreateSeriesChannelInfo() {
    }

    
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // getClass() rather than instanceof, so an instance of a subclass never equals a plain
        // CreateSeriesChannelInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CreateSeriesChannelInfo createSeriesChannelInfo = (CreateSeriesChannelInfo) o;
        return Objects.equals(this.postRollDuration, createSeriesChannelInfo.postRollDuration) &&
            Objects.equals(this.channelId, createSeriesChannelInfo.channelId) &&
            Objects.equals(this.allowRepeatRecording, createSeriesChannelInfo.allowRepeatRecording);
    }

    @Override
    public int hashCode() {
        return Objects.hash(postRollDuration, channelId, allowRepeatRecording);
    }

    
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CreateSeriesChannelInfo {\n");
    
        sb.append("    postRollDuration: ").append(toIndentedString(postRollDuration)).append("\n");
        sb.append("    channelId: ").append(toIndentedString(channelId)).append("\n");
        sb.append("    allowRepeatRecording: ").append(toIndentedString(allowRepeatRecording)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // A null value prints as the text null rather than failing.
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // writeValue tags each value with its type, so nulls survive the round trip and the
        // constructor below can cast them back.
        dest.writeValue(postRollDuration);
        dest.writeValue(channelId);
        dest.writeValue(allowRepeatRecording);
    }

    public CreateSeriesChannelInfo(android.os.Parcel in) {
        Integer postRollDurationVal = null;
        postRollDurationVal = (Integer)in.readValue(null);
        this.postRollDuration = postRollDurationVal;
        String channelIdVal = null;
        channelIdVal = (String)in.readValue(null);
        this.channelId = channelIdVal;
        Boolean allowRepeatRecordingVal = null;
        allowRepeatRecordingVal = (Boolean)in.readValue(null);
        this.allowRepeatRecording = allowRepeatRecordingVal;
    }

    /**
     * Android looks up this public static CREATOR by name when unparcelling; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<CreateSeriesChannelInfo> CREATOR = new Parcelable.Creator<CreateSeriesChannelInfo>() {
        public CreateSeriesChannelInfo createFromParcel(android.os.Parcel in) {
            return new CreateSeriesChannelInfo(in);
        }

        public CreateSeriesChannelInfo[] newArray(int size) {
            return new CreateSeriesChannelInfo[size];
        }
    };
}
