/*
 * Wraps a single access token as the body of a profile-switch request, serialized to JSON under
 * access_token via Gson and moved between Android components as a Parcelable. Only a setter is
 * provided. Equality, hashing and toString all depend on the token alone.
 */
package com.symerex.platform.identity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Authorization to switch profiles.
 */
@ApiModel(description = "Authorization to switch profiles.")
public class SwitchProfileRequest implements Parcelable {
  /**
   * Starts as "", but setAccessToken(null) or a Parcel holding null will store null, which equals,
   * hashCode and toString all tolerate.
   */
  @SerializedName("access_token")
  private String accessToken = "";

  public SwitchProfileRequest() {
  }

  public final void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  @Override
  public final boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SwitchProfileRequest switchProfileRequest = (SwitchProfileRequest) o;
    // Two requests are equal exactly when their tokens are equal, including when both are null.
    return Objects.equals(this.accessToken, switchProfileRequest.accessToken);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(accessToken);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SwitchProfileRequest {\n");
    
    // The token appears in full in the output; toIndentedString turns a null token into the text
    // null.
    sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
  public static final Creator<SwitchProfileRequest> CREATOR =
      new Creator<SwitchProfileRequest>() {
        @Override
        public final SwitchProfileRequest createFromParcel(Parcel in) {
            return new SwitchProfileRequest(in);
        }

        @Override
        public final SwitchProfileRequest[] newArray(int size) {
            return new SwitchProfileRequest[size];
        }
  };

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
      // The single value written here is the only one the Parcel constructor reads back.
      out.writeValue(accessToken);
  }

  /**
   * Instantiates an {@link SwitchProfileRequest} from a {@link Parcel}
   * @param in A {@link Parcel} containing the serialized representation.
   */
  public SwitchProfileRequest(Parcel in) {
      this.accessToken = (String) in.readValue(null);
  }

}
