package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * URL signing parameters for a successful play response.
 */
@ApiModel(description = "URL signing parameters for a successful play response.")

public class UrlSigning implements Parcelable {
  /**
   * Gson sets this from "salt". The initial value stays only when the key is absent and the
   * no-argument constructor is used.
   */
  @SerializedName("salt")
  private String salt = "";

  /**
   * Salt for signing URLs
   * @return salt
   **/
  @ApiModelProperty(value = "Salt for signing URLs")
  public final String getSalt() {
    return salt;
  }

  /**
   * The salt is the key the stream session signs its URLs with; the session code names it key.
   */
  public final String getKey() {
    return salt;
  }

  
  /**
   * Gson uses this no-argument constructor, which lets the field initializers supply values for
   * keys missing from the JSON.
   */
  public UrlSigning () {  }

  

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UrlSigning urlSigning = (UrlSigning) o;
    return Objects.equals(salt, urlSigning.salt);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(salt);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UrlSigning {\n");
    
    sb.append("    salt: ").append(toIndentedString(salt)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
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
	public final void writeToParcel(Parcel out, int flags) {
		// The only field written; any field added later must be written and read in the same
		// order.
		out.writeValue(salt);
	}

	public static final Parcelable.Creator<UrlSigning> CREATOR
    = new Parcelable.Creator<UrlSigning>() {
		public final UrlSigning createFromParcel(Parcel in) {
			return new UrlSigning(in);
		}

		public final UrlSigning[] newArray(int size) {
			return new UrlSigning[size];
	}
	};

	/** reconstruct from parcel */
	public UrlSigning(Parcel in) {
		// String needs no class loader, so null is passed.
		salt = (String) in.readValue(null);
	}
}
