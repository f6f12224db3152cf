/*
 * Holds the five fields of an authorization code request, mapped to snake_case JSON keys through
 * Gson @SerializedName, and moves them between Android components as a Parcelable. No setters or
 * getters are declared, so outside the Parcel constructor the fields can only be filled or read
 * reflectively, as Gson does. Equality, hashing and toString all cover the same five fields.
 * writeToParcel and the Parcel constructor must keep them in the same order.
 */
package com.symerex.platform.identity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Authorization code request.
 */
@ApiModel(description = "Authorization code request.")
public class AuthorizationCodeRequest implements Parcelable {
  /**
   * Every field starts as "", so a default-built instance, or one Gson builds from JSON lacking a
   * key, holds empty strings. An explicit JSON null or a null read from a Parcel still stores
   * null.
   */
  @SerializedName("request_type")
  private String requestType = "";

  @SerializedName("client_id")
  private String clientId = "";

  @SerializedName("scope")
  private String scope = "";

  @SerializedName("access_token")
  private String accessToken = "";

  @SerializedName("grant_type")
  private String grantType = "";

  public AuthorizationCodeRequest() {
  }

  /**
   * The getClass comparison means a subclass instance never equals a plain instance.
   * Objects.equals lets null fields compare equal to each other.
   */
  @Override
  public final boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthorizationCodeRequest authorizationCodeRequest = (AuthorizationCodeRequest) o;
    return Objects.equals(this.requestType, authorizationCodeRequest.requestType) &&
        Objects.equals(this.clientId, authorizationCodeRequest.clientId) &&
        Objects.equals(this.scope, authorizationCodeRequest.scope) &&
        Objects.equals(this.accessToken, authorizationCodeRequest.accessToken) &&
        Objects.equals(this.grantType, authorizationCodeRequest.grantType);
  }

  /**
   * Hashes the same five fields that equals compares, so equal objects always share a hash code.
   */
  @Override
  public final int hashCode() {
    return Objects.hash(requestType, clientId, scope, accessToken, grantType);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthorizationCodeRequest {\n");
    
    sb.append("    requestType: ").append(toIndentedString(requestType)).append("\n");
    sb.append("    clientId: ").append(toIndentedString(clientId)).append("\n");
    sb.append("    scope: ").append(toIndentedString(scope)).append("\n");
    sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
    sb.append("    grantType: ").append(toIndentedString(grantType)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  public static String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first, so "a\nb" becomes "a\n    b" and multi-line values stay
    // nested inside the toString block.
    return o.toString().replace("\n", "\n    ");
  }
  /**
   * Android looks up this public static field by name to rebuild instances; createFromParcel
   * delegates to the Parcel constructor below.
   */
  public static final Creator<AuthorizationCodeRequest> CREATOR =
      new Creator<AuthorizationCodeRequest>() {
        @Override
        public final AuthorizationCodeRequest createFromParcel(Parcel in) {
            return new AuthorizationCodeRequest(in);
        }

        @Override
        public final AuthorizationCodeRequest[] newArray(int size) {
            return new AuthorizationCodeRequest[size];
        }
  };

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
      // writeValue tags each value with its type and accepts null. The constructor reads the
      // values back in this exact order, so adding or reordering a field here must be mirrored
      // there.
      out.writeValue(requestType);
      out.writeValue(clientId);
      out.writeValue(scope);
      out.writeValue(accessToken);
      out.writeValue(grantType);
  }

  /**
   * Instantiates an {@link AuthorizationCodeRequest} from a {@link Parcel}
   * @param in A {@link Parcel} containing the serialized representation.
   */
  public AuthorizationCodeRequest(Parcel in) {
      // readValue(null) uses the default class loader, which is enough for String values. Each
      // cast matches the type written at the same position.
      this.requestType = (String) in.readValue(null);
      this.clientId = (String) in.readValue(null);
      this.scope = (String) in.readValue(null);
      this.accessToken = (String) in.readValue(null);
      this.grantType = (String) in.readValue(null);
  }

}
