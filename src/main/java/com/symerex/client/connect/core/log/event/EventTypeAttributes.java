/*
 * Gson model for an event's type, class and category, serialized under the same names as the
 * fields. Equality and hashing use only these three fields, so two instances that differ only in
 * state inherited from BaseEvent count as equal.
 */
package com.symerex.client.connect.core.log.event;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseEvent;

import java.util.Objects;

public class EventTypeAttributes extends BaseEvent {
	@SerializedName("EventType")
	public String EventType;

	@SerializedName("EventClass")
	public String EventClass;

	@SerializedName("EventCategory")
	public String EventCategory;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing exact classes means an instance of a subclass never equals an
		// EventTypeAttributes, even with identical fields.
		if (o == null || getClass() != o.getClass()) return false;
		EventTypeAttributes that = (EventTypeAttributes) o;
		return Objects.equals(EventType, that.EventType) &&
				Objects.equals(EventClass, that.EventClass) &&
				Objects.equals(EventCategory, that.EventCategory);
	}

	@Override
	public int hashCode() {
		return Objects.hash(EventType, EventClass, EventCategory);
	}
}
