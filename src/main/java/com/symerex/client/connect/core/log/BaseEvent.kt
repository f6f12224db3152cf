package com.symerex.client.connect.core.log

import com.google.gson.Gson

/**
 * A part of an analytics event's payload. Its text form is its fields as a JSON object, under their
 * serialized names, which EventPayload reads back into the payload's keys.
 */
abstract class BaseEvent {

    override fun toString(): String = GSON.toJson(this)

    private companion object {
        val GSON = Gson()
    }
}
