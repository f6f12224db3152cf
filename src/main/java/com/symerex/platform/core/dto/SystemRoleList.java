/*
 * Wraps the list of SystemRole entries that Gson reads from the systemRole key and passes it
 * across Android components as a Parcelable. Equality and hashing follow List equality, so two
 * wrappers match only when their roles are equal and in the same order.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * List of system roles
 */
@ApiModel(description = "List of system roles")

public class SystemRoleList implements Parcelable {
  /**
   * Starts as an empty ArrayList, so a reply without the systemRole key yields an empty list
   * rather than null.
   */
  @SerializedName("systemRole")
  private List<SystemRole> systemRoles = new ArrayList<SystemRole>();

  public SystemRoleList () { }  

  

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SystemRoleList systemRoleList = (SystemRoleList) o;
    return Objects.equals(systemRoles, systemRoleList.systemRoles);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(systemRoles);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SystemRoleList {\n");
    
    sb.append("    systemRole: ").append(toIndentedString(systemRoles)).append("\n");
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
		out.writeValue(systemRoles);
	}

	public static final Parcelable.Creator<SystemRoleList> CREATOR
    = new Parcelable.Creator<SystemRoleList>() {
		public final SystemRoleList createFromParcel(Parcel in) {
			return new SystemRoleList(in);
		}

		public final SystemRoleList[] newArray(int size) {
			return new SystemRoleList[size];
	}
	};

	/** reconstruct from parcel */
	public SystemRoleList(Parcel in) {
		// Each element was written as a Parcelable, so reading the list back needs SystemRole's
		// class loader. The value comes back as a new list, and a parcel that held null yields
		// null here.
		systemRoles = (List<SystemRole>) in.readValue(SystemRole.class.getClassLoader());
	}
}
