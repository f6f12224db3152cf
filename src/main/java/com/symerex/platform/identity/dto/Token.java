/*
 * Holds a successful token response: token type, access token, scope, lifetime in seconds and
 * refresh token. Fields are mapped from snake_case JSON keys via Gson and moved between Android
 * components as a Parcelable. Each field has a setter and a getter, and equals, hashCode and
 * toString cover all five. writeToParcel and the Parcel constructor move the fields in one fixed
 * order, with expiresIn as the only Integer among them.
 */
package com.symerex.platform.identity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Returned when request for tokens is processed successfully.
 */
@ApiModel(description = "Returned when request for tokens is processed successfully.")
public class Token implements Parcelable {
  @SerializedName("token_type")
  private String tokenType = "";

  @SerializedName("access_token")
  private String accessToken = "";

  @SerializedName("scope")
  private String scope = "";

  /**
   * This is a boxed Integer defaulting to 0, so a response without expires_in keeps 0. An explicit
   * JSON null or setExpiresIn(null) stores null, and unboxing getExpiresIn() into an int then
   * throws NullPointerException.
   */
  @SerializedName("expires_in")
  private Integer expiresIn = 0;

  @SerializedName("refresh_token")
  private String refreshToken = "";

  public Token() {
  }

  public final void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public final void setExpiresIn(Integer expiresIn) {
    this.expiresIn = expiresIn;
  }

  public final void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public final void setScope(String scope) {
    this.scope = scope;
  }

  public final void setTokenType(String tokenType) {
    this.tokenType = tokenType;
  }

  /**
   * Returns String
   * @return tokenType
  **/
  @ApiModelProperty(value = "Type of the access token returned in the response. Value is Bearer.")
public final String getTokenType() {
  return tokenType;
}
  
/**
   * Returns String
   * @return accessToken
  **/
  @ApiModelProperty(value = "Token to be passed to the resource servers to access various resources.")
public final String getAccessToken() {
  return accessToken;
}
  
/**
   * Returns String
   * @return scope
  **/
  @ApiModelProperty(value = "Scope for which the token has been generated.")
public final String getScope() {
  return scope;
}
  
/**
   * Returns Integer
   * @return expiresIn
  **/
  @ApiModelProperty(value = "Duration in seconds in which the access token will expire.")
public final Integer getExpiresIn() {
  return expiresIn;
}
  
/**
   * Returns String
   * @return refreshToken
  **/
  @ApiModelProperty(value = "Refresh token to be used to get another access token once the access token has expired.")
public final String getRefreshToken() {
  return refreshToken;
}
  
  @Override
  public final boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Token token = (Token) o;
    // Objects.equals on the Integer compares numeric values. Two tokens with expiresIn 3600
    // therefore match even when they hold different Integer objects.
    return Objects.equals(this.tokenType, token.tokenType) &&
        Objects.equals(this.accessToken, token.accessToken) &&
        Objects.equals(this.scope, token.scope) &&
        Objects.equals(this.expiresIn, token.expiresIn) &&
        Objects.equals(this.refreshToken, token.refreshToken);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(tokenType, accessToken, scope, expiresIn, refreshToken);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Token {\n");
    
    sb.append("    tokenType: ").append(toIndentedString(tokenType)).append("\n");
    sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
    sb.append("    scope: ").append(toIndentedString(scope)).append("\n");
    // toIndentedString calls toString on the Integer, so 3600 prints as 3600 and null prints as
    // null.
    sb.append("    expiresIn: ").append(toIndentedString(expiresIn)).append("\n");
    sb.append("    refreshToken: ").append(toIndentedString(refreshToken)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
  public static final Creator<Token> CREATOR =
      new Creator<Token>() {
        @Override
        public final Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public final Token[] newArray(int size) {
            return new Token[size];
        }
  };

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
      // expiresIn is written fourth. writeValue records its Integer type, so readValue returns an
      // Integer at that same position; any change to this order must be copied into the
      // constructor.
      out.writeValue(tokenType);
      out.writeValue(accessToken);
      out.writeValue(scope);
      out.writeValue(expiresIn);
      out.writeValue(refreshToken);
  }

  /**
   * Instantiates an {@link Token} from a {@link Parcel}
   * @param in A {@link Parcel} containing the serialized representation.
   */
  public Token(Parcel in) {
      this.tokenType = (String) in.readValue(null);
      this.accessToken = (String) in.readValue(null);
      this.scope = (String) in.readValue(null);
      // The cast to Integer matches what writeValue stored, and a null written for expiresIn reads
      // back as null.
      this.expiresIn = (Integer) in.readValue(null);
      this.refreshToken = (String) in.readValue(null);
  }

}
