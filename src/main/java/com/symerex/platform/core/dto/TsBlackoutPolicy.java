/*
 * Holds one blackout policy as a Gson-mapped, Parcelable value: its actions, the dates it applies
 * and is removed at, its type, and the device types and features it covers. writeToParcel and the
 * Parcel constructor must handle the six fields in the same order, because a Parcel is read back
 * strictly in the order it was written. equals and hashCode compare all six fields, and toString
 * nests each field's text with extra indentation.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "Timestamp API blackout policy details.")
public class TsBlackoutPolicy implements Parcelable {

  @SerializedName("actions")
  public Actions actions = null;

  @SerializedName("applyPolicyAt")
  public Date applyPolicyAt = null;

  @SerializedName("policyType")
  public String policyType = "";

  @SerializedName("removePolicyAt")
  public Date removePolicyAt = null;

  /**
   * Starts as an empty list, but the Parcel constructor replaces it with whatever was written,
   * which may be null.
   */
  @SerializedName("deviceTypes")
  public List<String> deviceTypes = new ArrayList<>();

  @SerializedName("features")
  public List<String> features = new ArrayList<>();

  public TsBlackoutPolicy() {}

  /**
   * The reads mirror the write order in writeToParcel; adding, removing or reordering a field in
   * one place without the other shifts every later value into the wrong field.
   */
  public TsBlackoutPolicy(Parcel in) {
    this.actions = (Actions) in.readValue(Actions.class.getClassLoader());
    this.applyPolicyAt = (Date) in.readValue(Date.class.getClassLoader());
    this.policyType = (String) in.readValue(null);
    this.removePolicyAt = (Date) in.readValue(Date.class.getClassLoader());
    // The list comes back as a raw List, so its element type is not checked here.
    this.deviceTypes = (List) in.readValue(null);
    this.features = (List) in.readValue(null);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means an instance of a subclass never equals
    // a plain TsBlackoutPolicy.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TsBlackoutPolicy that = (TsBlackoutPolicy) o;
    if (Objects.equals(this.actions, that.actions)
        && Objects.equals(this.applyPolicyAt, that.applyPolicyAt)
        && Objects.equals(this.policyType, that.policyType)
        && Objects.equals(this.removePolicyAt, that.removePolicyAt)
        && Objects.equals(this.deviceTypes, that.deviceTypes)
        && Objects.equals(this.features, that.features)) {
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(
        this.actions,
        this.applyPolicyAt,
        this.policyType,
        this.removePolicyAt,
        this.deviceTypes,
        this.features);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TsBlackoutPolicy {\n");
    sb.append("    actions: ").append(toIndentedString(this.actions)).append("\n");
    sb.append("    applyPolicyAt: ").append(toIndentedString(this.applyPolicyAt)).append("\n");
    sb.append("    policyType: ").append(toIndentedString(this.policyType)).append("\n");
    sb.append("    removePolicyAt: ").append(toIndentedString(this.removePolicyAt)).append("\n");
    sb.append("    deviceTypes: ").append(toIndentedString(this.deviceTypes)).append("\n");
    sb.append("    features: ").append(toIndentedString(this.features)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Indents every line after the first, so "a\nb" becomes "a\n    b" and a multi-line nested value
   * stays under its field name.
   */
  public static String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(this.actions);
    dest.writeValue(this.applyPolicyAt);
    dest.writeValue(this.policyType);
    dest.writeValue(this.removePolicyAt);
    dest.writeValue(this.deviceTypes);
    dest.writeValue(this.features);
  }

  /**
   * Android looks up this static field by name to rebuild instances from a Parcel.
   */
  public static final Creator<TsBlackoutPolicy> CREATOR = new Creator<TsBlackoutPolicy>() {
    @Override
    public TsBlackoutPolicy createFromParcel(Parcel in) {
      return new TsBlackoutPolicy(in);
    }

    @Override
    public TsBlackoutPolicy[] newArray(int size) {
      return new TsBlackoutPolicy[size];
    }
  };
}
