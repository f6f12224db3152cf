/*
 * Holds the server's reply to a stream counter call: an id, a keep-alive time in milliseconds and
 * optional URL signing data. Gson fills the fields from JSON. The object also crosses Android
 * components as a Parcelable, with its fields written and read in one fixed order.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Stream manager response indicating the operation was successful on the server.
 */
@ApiModel(description = "Stream manager response indicating the operation was successful on the server.")

public class StreamCounterResponse implements Parcelable {
  /**
   * Gson builds the object through the no-argument constructor, so a JSON reply without an id key
   * leaves the empty string here.
   */
  @SerializedName("id")
  private String id = "";

  @SerializedName("keep_alive_time")
  private Long keepAliveTime = new Long(0);

  /**
   * Stays null unless the reply has a url_signing object, so callers of getUrlSigning must check
   * for null.
   */
  @SerializedName("url_signing")
  private UrlSigning urlSigning = null;

  /**
   * Max. time (in milliseconds) before which the next heartbeat has to be sent to the server.
   * @return keepAliveTime
   **/
  @ApiModelProperty(value = "Max. time (in milliseconds) before which the next heartbeat has to be sent to the server.")
  public final Long getKeepAliveTime() {
    return keepAliveTime;
  }

  /**
   * URL signing parameters for a successful play response.
   * @return urlSigning
   **/
  @ApiModelProperty(value = "URL signing parameters for a successful play response.")
  public final UrlSigning getUrlSigning() {
    return urlSigning;
  }
    
  
  public StreamCounterResponse () { }

  

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    StreamCounterResponse streamCounterResponse = (StreamCounterResponse) o;
    return Objects.equals(id, streamCounterResponse.id) &&
        Objects.equals(keepAliveTime, streamCounterResponse.keepAliveTime) &&
        Objects.equals(urlSigning, streamCounterResponse.urlSigning);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(id, keepAliveTime, urlSigning);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class StreamCounterResponse {\n");
    
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    keepAliveTime: ").append(toIndentedString(keepAliveTime)).append("\n");
    sb.append("    urlSigning: ").append(toIndentedString(urlSigning)).append("\n");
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
    // Indents every embedded line break by four more spaces. For example, the salt line inside a
    // nested UrlSigning's text sits one level deeper than the urlSigning label, and its closing
    // brace lines up under that label.
    return o.toString().replace("\n", "\n    ");
  }

	@Override
	public final int describeContents() {
	    return 0;
	  }
	
	/**
	 * The Parcel constructor reads in this same order: id, keepAliveTime, then urlSigning.
	 * Changing one order without the other assigns values to the wrong fields or makes their casts
	 * fail.
	 */
	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeValue(id);
		out.writeValue(keepAliveTime);
		out.writeValue(urlSigning);
	}
	
	public static final Parcelable.Creator<StreamCounterResponse> CREATOR
    = new Parcelable.Creator<StreamCounterResponse>() {
		public final StreamCounterResponse createFromParcel(Parcel in) {
			return new StreamCounterResponse(in);
		}
		
		public final StreamCounterResponse[] newArray(int size) {
			return new StreamCounterResponse[size];
		}
	};
	
	/** reconstruct from parcel */
	public StreamCounterResponse(Parcel in) {
		id = (String) in.readValue(null);
		keepAliveTime = (Long) in.readValue(null);
		// UrlSigning was written as a Parcelable, so reading it back needs a class loader that can
		// find that class.
		urlSigning = (UrlSigning) in.readValue(UrlSigning.class.getClassLoader());
	}
}
