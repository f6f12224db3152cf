/*
 * Carries an application error as code, message and detail strings, read from snake_case JSON keys
 * via Gson and moved between Android components as a Parcelable. Code and message have setters,
 * and all three fields have getters. Detail can only be set reflectively or through the Parcel
 * constructor. equals, hashCode and toString cover all three fields, and the Parcel write and read
 * order must stay aligned.
 */
package com.symerex.platform.identity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Returned when there is an application error processing the request.
 */
@ApiModel(description = "Returned when there is an application error processing the request.")
public class ErrorWrapper implements Parcelable {
  /**
   * The "" defaults keep the getters from returning null on a fresh instance. Setters, JSON nulls
   * and Parcel reads can still store null.
   */
  @SerializedName("error_code")
  private String errorCode = "";

  @SerializedName("error_message")
  private String errorMessage = "";

  @SerializedName("error_detail")
  private String errorDetail = "";

  public ErrorWrapper() {
  }

  public final void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public final void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  /**
   * Returns String
   * @return errorCode
  **/
  @ApiModelProperty(value = "Error code")
public final String getErrorCode() {
  return errorCode;
}
  
/**
   * Returns String
   * @return errorDetail
  **/
  @ApiModelProperty(value = "Error detail")
public final String getErrorDetail() {
  return errorDetail;
}

/**
   * Returns String
   * @return errorMessage
  **/
  @ApiModelProperty(value = "Error message")
public final String getErrorMessage() {
  return errorMessage;
}
  
  /**
   * An exact class match is required, and null fields compare equal through Objects.equals. For
   * example, two instances that differ only in errorDetail are unequal.
   */
  @Override
  public final boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ErrorWrapper error = (ErrorWrapper) o;
    return Objects.equals(this.errorCode, error.errorCode) &&
        Objects.equals(this.errorMessage, error.errorMessage) &&
        Objects.equals(this.errorDetail, error.errorDetail);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(errorCode, errorMessage, errorDetail);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ErrorWrapper {\n");
    
    sb.append("    errorCode: ").append(toIndentedString(errorCode)).append("\n");
    sb.append("    errorMessage: ").append(toIndentedString(errorMessage)).append("\n");
    sb.append("    errorDetail: ").append(toIndentedString(errorDetail)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private static String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Only "\n" is matched, so in a "\r\n" pair the "\r" stays before the added four spaces.
    return o.toString().replace("\n", "\n    ");
  }
  public static final Creator<ErrorWrapper> CREATOR =
      new Creator<ErrorWrapper>() {
        @Override
        public final ErrorWrapper createFromParcel(Parcel in) {
            return new ErrorWrapper(in);
        }

        @Override
        public final ErrorWrapper[] newArray(int size) {
            return new ErrorWrapper[size];
        }
  };

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
      // Write order is code, message, detail. The Parcel constructor reads in that order, so the
      // two must change together.
      out.writeValue(errorCode);
      out.writeValue(errorMessage);
      out.writeValue(errorDetail);
  }

  /**
   * Instantiates an {@link ErrorWrapper} from a {@link Parcel}
   * @param in A {@link Parcel} containing the serialized representation.
   */
  public ErrorWrapper(Parcel in) {
      // A cast throws ClassCastException if the Parcel holds a non-String at a position, for
      // example after the write order changes without this constructor following.
      this.errorCode = (String) in.readValue(null);
      this.errorMessage = (String) in.readValue(null);
      this.errorDetail = (String) in.readValue(null);
  }

}
