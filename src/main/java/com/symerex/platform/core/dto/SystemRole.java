/*
 * Carries one role name and its admin flag, which Gson reads from the roleName and isAdmin keys.
 * The object is passed between Android components as a Parcelable, and equality, hashing and the
 * text form all use both fields.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * List of system roles
 */
@ApiModel(description = "List of system roles")

public class SystemRole implements Parcelable {
  @SerializedName("roleName")
  private String roleName = "";

  /**
   * The JSON key isAdmin maps to this field, which stays false when the key is absent; toString
   * labels it isAdmin to match the JSON.
   */
  @SerializedName("isAdmin")
  private Boolean admin = false;

  
  public SystemRole () { }    

  

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact runtime classes, so a subclass instance is never equal to a plain SystemRole,
    // even with the same field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemRole systemRole = (SystemRole) o;
    return Objects.equals(roleName, systemRole.roleName) &&
        Objects.equals(admin, systemRole.admin);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(roleName, admin);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SystemRole {\n");
    
    sb.append("    roleName: ").append(toIndentedString(roleName)).append("\n");
    sb.append("    isAdmin: ").append(toIndentedString(admin)).append("\n");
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
		// The write order must match the Parcel constructor: roleName first, then admin.
		// writeValue tags each value with its type, so a null name or flag survives the round
		// trip.
		out.writeValue(roleName);
		out.writeValue(admin);
	}

	public static final Parcelable.Creator<SystemRole> CREATOR
    = new Parcelable.Creator<SystemRole>() {
		public final SystemRole createFromParcel(Parcel in) {
			return new SystemRole(in);
		}

		public final SystemRole[] newArray(int size) {
			return new SystemRole[size];
	}
	};

	/** reconstruct from parcel */
	public SystemRole(Parcel in) {
		roleName = (String) in.readValue(null);
		admin = (Boolean) in.readValue(null);
	}
}
