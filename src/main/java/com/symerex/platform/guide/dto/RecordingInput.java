/*
 * Carries the recording request fields sent to the server (ids, device lists, channel and media,
 * sorting, flags and an optional do-not-delete marker), serialized by Gson under the snake_case
 * @SerializedName keys and passed between Android components as a Parcelable. Most fields start as
 * empty strings, empty lists or false, so a fresh instance sends those values unless changed; only
 * doNotDelete starts as null. Eight fields have snake_case accessors, and the remaining sixteen
 * are set only through Gson or the Parcel constructor. writeToParcel and the Parcel constructor
 * share one fixed field order.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
* Input object required to be sent to server for managerSingleRecording and managerSeriesRecording APIs.
*/
@ApiModel(description = "Input object required to be sent to server for managerSingleRecording and managerSeriesRecording APIs.")
public class RecordingInput implements Parcelable
{
    
    @SerializedName("recording_id")
    private String recordingId = "";
    @SerializedName("program_id")
    private String programId = "";
    @SerializedName("recording_devices")
    private List<String> recordingDevices = new ArrayList<String>();
    /**
     * Held as a String, so Gson sends it as a JSON string such as "30", whereas
     * CreateSeriesChannelInfo holds the same key as an Integer and sends a number.
     */
    @SerializedName("post_roll_duration")
    private String postRollDuration = "";
    @SerializedName("recording_status")
    private String recordingStatus = "";
    @SerializedName("carrier")
    private String carrier = "";
    @SerializedName("product")
    private String product = "";
    @SerializedName("version")
    private String version = "";
    @SerializedName("profile_id")
    private String profileId = "";
    @SerializedName("account_id")
    private String accountId = "";
    @SerializedName("guide_provider")
    private String guideProvider = "";
    @SerializedName("channel_id")
    private String channelId = "";
    @SerializedName("media_id")
    private String mediaId = "";
    /**
     * programIds, recordingIds and skuIds are lists kept apart from the single programId and
     * recordingId above; each starts empty, and Gson writes an empty list as [].
     */
    @SerializedName("program_ids")
    private List<String> programIds = new ArrayList<String>();
    @SerializedName("recording_ids")
    private List<String> recordingIds = new ArrayList<String>();
    @SerializedName("sku_ids")
    private List<String> skuIds = new ArrayList<String>();
    @SerializedName("sort_order")
    private String sortOrder = "";
    @SerializedName("sort_on")
    private String sortOn = "";
    /**
     * Boolean objects rather than primitives, so a Parcel or an explicit JSON null can leave them
     * null, and code reading them through the getters must check for null before unboxing.
     */
    @SerializedName("carrier_confirmation_required")
    private Boolean carrierConfirmationRequired = false;
    @SerializedName("allow_repeat_recording")
    private Boolean allowRepeatRecording = false;
    @SerializedName("ref_type")
    private String refType = "";
    @SerializedName("recording_type")
    private String recordingType = "";
    @SerializedName("client_device_id")
    private String clientDeviceId = "";
    /** Sent only when set: a null value is left out of the request. */
    @SerializedName("do_not_delete")
    private Boolean doNotDelete = null;
    
    /**
     * Gson and callers start from this constructor, so every field holds its declared default
     * until it is set.
     */
    public RecordingInput() {
    }

    /*
     * Accessors under the request's own (JSON) field names, the names the recording callers set
     * them by.
     */
    public String getClient_device_id() {
        return clientDeviceId;
    }

    /**
     * The setters store values as given, without null or format checks, so passing null here
     * replaces the empty-string default, and the parcel then carries null.
     */
    public void setClient_device_id(String value) {
        this.clientDeviceId = value;
    }

    public String getProgram_id() {
        return programId;
    }

    public void setProgram_id(String value) {
        this.programId = value;
    }

    public String getRecording_id() {
        return recordingId;
    }

    public void setRecording_id(String value) {
        this.recordingId = value;
    }

    public String getPost_roll_duration() {
        return postRollDuration;
    }

    /**
     * Takes the duration already as text, so a caller holding an int must convert it first, e.g.
     * 30 to "30".
     */
    public void setPost_roll_duration(String value) {
        this.postRollDuration = value;
    }

    public Boolean getDo_not_delete() {
        return doNotDelete;
    }

    /**
     * Passing null returns the field to its initial unset state; true and false are both kept and
     * handed back unchanged by getDo_not_delete.
     */
    public void setDo_not_delete(Boolean value) {
        this.doNotDelete = value;
    }

    public Boolean getAllow_repeat_recording() {
        return allowRepeatRecording;
    }

    public void setAllow_repeat_recording(Boolean value) {
        this.allowRepeatRecording = value;
    }

    public Boolean getCarrier_confirmation_required() {
        return carrierConfirmationRequired;
    }

    public void setCarrier_confirmation_required(Boolean value) {
        this.carrierConfirmationRequired = value;
    }

    public List<String> getRecording_devices() {
        return recordingDevices;
    }

    /**
     * Keeps the caller's list object itself, not a copy, and getRecording_devices returns that
     * same list, so changes made through either reach this request and its equals and hashCode; a
     * null list replaces the empty default.
     */
    public void setRecording_devices(List<String> value) {
        this.recordingDevices = value;
    }

    
    /**
     * Exact-class match over all 24 fields. Lists compare element by element in order, so the same
     * ids in a different order are not equal.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecordingInput recordingInput = (RecordingInput) o;
        // Objects.equals treats two nulls as equal, so a field restored as null from a parcel
        // matches another null, but null and the empty-string default do not match.
        return Objects.equals(this.recordingId, recordingInput.recordingId) &&
            Objects.equals(this.programId, recordingInput.programId) &&
            Objects.equals(this.recordingDevices, recordingInput.recordingDevices) &&
            Objects.equals(this.postRollDuration, recordingInput.postRollDuration) &&
            Objects.equals(this.recordingStatus, recordingInput.recordingStatus) &&
            Objects.equals(this.carrier, recordingInput.carrier) &&
            Objects.equals(this.product, recordingInput.product) &&
            Objects.equals(this.version, recordingInput.version) &&
            Objects.equals(this.profileId, recordingInput.profileId) &&
            Objects.equals(this.accountId, recordingInput.accountId) &&
            Objects.equals(this.guideProvider, recordingInput.guideProvider) &&
            Objects.equals(this.channelId, recordingInput.channelId) &&
            Objects.equals(this.mediaId, recordingInput.mediaId) &&
            Objects.equals(this.programIds, recordingInput.programIds) &&
            Objects.equals(this.recordingIds, recordingInput.recordingIds) &&
            Objects.equals(this.skuIds, recordingInput.skuIds) &&
            Objects.equals(this.sortOrder, recordingInput.sortOrder) &&
            Objects.equals(this.sortOn, recordingInput.sortOn) &&
            Objects.equals(this.carrierConfirmationRequired, recordingInput.carrierConfirmationRequired) &&
            Objects.equals(this.allowRepeatRecording, recordingInput.allowRepeatRecording) &&
            Objects.equals(this.refType, recordingInput.refType) &&
            Objects.equals(this.recordingType, recordingInput.recordingType) &&
            Objects.equals(this.clientDeviceId, recordingInput.clientDeviceId) &&
            Objects.equals(this.doNotDelete, recordingInput.doNotDelete);
    }

    @Override
    public int hashCode() {
        // Uses the same 24 fields as equals, so equal objects hash alike; because every field can
        // change, altering one after the object is placed in a HashSet or used as a HashMap key
        // makes it unreachable there.
        return Objects.hash(recordingId, programId, recordingDevices, postRollDuration, recordingStatus, carrier, product, version, profileId, accountId, guideProvider, channelId, mediaId, programIds, recordingIds, skuIds, sortOrder, sortOn, carrierConfirmationRequired, allowRepeatRecording, refType, recordingType, clientDeviceId, doNotDelete);
    }

    
    
    @Override
    public String toString() {
        // Prints one labelled line per field from recordingId through clientDeviceId, with lists
        // in List.toString form such as [a, b] and every value passed through toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class RecordingInput {\n");
    
        sb.append("    recordingId: ").append(toIndentedString(recordingId)).append("\n");
        sb.append("    programId: ").append(toIndentedString(programId)).append("\n");
        sb.append("    recordingDevices: ").append(toIndentedString(recordingDevices)).append("\n");
        sb.append("    postRollDuration: ").append(toIndentedString(postRollDuration)).append("\n");
        sb.append("    recordingStatus: ").append(toIndentedString(recordingStatus)).append("\n");
        sb.append("    carrier: ").append(toIndentedString(carrier)).append("\n");
        sb.append("    product: ").append(toIndentedString(product)).append("\n");
        sb.append("    version: ").append(toIndentedString(version)).append("\n");
        sb.append("    profileId: ").append(toIndentedString(profileId)).append("\n");
        sb.append("    accountId: ").append(toIndentedString(accountId)).append("\n");
        sb.append("    guideProvider: ").append(toIndentedString(guideProvider)).append("\n");
        sb.append("    channelId: ").append(toIndentedString(channelId)).append("\n");
        sb.append("    mediaId: ").append(toIndentedString(mediaId)).append("\n");
        sb.append("    programIds: ").append(toIndentedString(programIds)).append("\n");
        sb.append("    recordingIds: ").append(toIndentedString(recordingIds)).append("\n");
        sb.append("    skuIds: ").append(toIndentedString(skuIds)).append("\n");
        sb.append("    sortOrder: ").append(toIndentedString(sortOrder)).append("\n");
        sb.append("    sortOn: ").append(toIndentedString(sortOn)).append("\n");
        sb.append("    carrierConfirmationRequired: ").append(toIndentedString(carrierConfirmationRequired)).append("\n");
        sb.append("    allowRepeatRecording: ").append(toIndentedString(allowRepeatRecording)).append("\n");
        sb.append("    refType: ").append(toIndentedString(refType)).append("\n");
        sb.append("    recordingType: ").append(toIndentedString(recordingType)).append("\n");
        sb.append("    clientDeviceId: ").append(toIndentedString(clientDeviceId)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    public static String toIndentedString(java.lang.Object o) {
        // Public and static, so other code can format values the same way; a null prints as the
        // text null.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public int describeContents() {
        // 0 reports no file descriptors among the contents; the fields are only strings, Booleans
        // and lists of strings.
        return 0;
    }
    /**
     * The order of these 24 writes is the parcel format. Changing it here without the same change
     * in the Parcel constructor assigns values to the wrong fields or fails a cast.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(recordingId);
        dest.writeValue(programId);
        // A List is written element by element with type tags, and readValue builds a new list
        // from them, so the unparcelled copy never shares the sender's list object.
        dest.writeValue(recordingDevices);
        dest.writeValue(postRollDuration);
        dest.writeValue(recordingStatus);
        dest.writeValue(carrier);
        dest.writeValue(product);
        dest.writeValue(version);
        dest.writeValue(profileId);
        dest.writeValue(accountId);
        dest.writeValue(guideProvider);
        dest.writeValue(channelId);
        dest.writeValue(mediaId);
        dest.writeValue(programIds);
        dest.writeValue(recordingIds);
        dest.writeValue(skuIds);
        dest.writeValue(sortOrder);
        dest.writeValue(sortOn);
        dest.writeValue(carrierConfirmationRequired);
        dest.writeValue(allowRepeatRecording);
        dest.writeValue(refType);
        dest.writeValue(recordingType);
        dest.writeValue(clientDeviceId);
        // A null is written as a typed null, so an unset doNotDelete is still null after
        // unparcelling rather than becoming false.
        dest.writeValue(doNotDelete);
    }

    /**
     * Rebuilds the object by reading values back in writeToParcel's order; the field initializers
     * run first, but every field is then overwritten, so a value written as null does not get its
     * default back.
     */
    public RecordingInput(android.os.Parcel in) {
        String recordingIdVal = null;
        recordingIdVal = (String)in.readValue(null);
        this.recordingId = recordingIdVal;
        String programIdVal = null;
        programIdVal = (String)in.readValue(null);
        this.programId = programIdVal;
        List<String> recordingDevicesVal = null;
        // Unchecked cast: readValue returns a raw list and the element type is not checked here,
        // so an element of another type would fail only when it is used as a String.
        recordingDevicesVal = (List<String>)in.readValue(null);
        this.recordingDevices = recordingDevicesVal;
        String postRollDurationVal = null;
        postRollDurationVal = (String)in.readValue(null);
        this.postRollDuration = postRollDurationVal;
        String recordingStatusVal = null;
        recordingStatusVal = (String)in.readValue(null);
        this.recordingStatus = recordingStatusVal;
        String carrierVal = null;
        carrierVal = (String)in.readValue(null);
        this.carrier = carrierVal;
        String productVal = null;
        productVal = (String)in.readValue(null);
        this.product = productVal;
        String versionVal = null;
        versionVal = (String)in.readValue(null);
        this.version = versionVal;
        String profileIdVal = null;
        profileIdVal = (String)in.readValue(null);
        this.profileId = profileIdVal;
        String accountIdVal = null;
        accountIdVal = (String)in.readValue(null);
        this.accountId = accountIdVal;
        String guideProviderVal = null;
        guideProviderVal = (String)in.readValue(null);
        this.guideProvider = guideProviderVal;
        String channelIdVal = null;
        channelIdVal = (String)in.readValue(null);
        this.channelId = channelIdVal;
        String mediaIdVal = null;
        mediaIdVal = (String)in.readValue(null);
        this.mediaId = mediaIdVal;
        List<String> programIdsVal = null;
        programIdsVal = (List<String>)in.readValue(null);
        this.programIds = programIdsVal;
        List<String> recordingIdsVal = null;
        recordingIdsVal = (List<String>)in.readValue(null);
        this.recordingIds = recordingIdsVal;
        List<String> skuIdsVal = null;
        skuIdsVal = (List<String>)in.readValue(null);
        this.skuIds = skuIdsVal;
        String sortOrderVal = null;
        sortOrderVal = (String)in.readValue(null);
        this.sortOrder = sortOrderVal;
        String sortOnVal = null;
        sortOnVal = (String)in.readValue(null);
        this.sortOn = sortOnVal;
        Boolean carrierConfirmationRequiredVal = null;
        carrierConfirmationRequiredVal = (Boolean)in.readValue(null);
        this.carrierConfirmationRequired = carrierConfirmationRequiredVal;
        Boolean allowRepeatRecordingVal = null;
        allowRepeatRecordingVal = (Boolean)in.readValue(null);
        this.allowRepeatRecording = allowRepeatRecordingVal;
        String refTypeVal = null;
        refTypeVal = (String)in.readValue(null);
        this.refType = refTypeVal;
        String recordingTypeVal = null;
        recordingTypeVal = (String)in.readValue(null);
        this.recordingType = recordingTypeVal;
        String clientDeviceIdVal = null;
        clientDeviceIdVal = (String)in.readValue(null);
        this.clientDeviceId = clientDeviceIdVal;
        this.doNotDelete = (Boolean)in.readValue(null);
    }

    /**
     * Android looks up this public static CREATOR by name when unparcelling a RecordingInput;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<RecordingInput> CREATOR = new Parcelable.Creator<RecordingInput>() {
        public RecordingInput createFromParcel(android.os.Parcel in) {
            return new RecordingInput(in);
        }

        // Returns an array of the given size filled with nulls, for Parcel's typed array reads.
        public RecordingInput[] newArray(int size) {
            return new RecordingInput[size];
        }
    };
}
