package com.symerex.client.connect.core.media.blackout

import android.text.TextUtils

/**
 * Represents a blackout state for a channel.
 */
internal class Blackout {
  enum class Type {
    MEDIA, IMAGE, TEXT, ERROR, NONE
  }

  /**
   * The type of blackout
   */
  val type: Type

  /**
   * Extra argument for the blackout. Valid values are the following:
   * - IMAGE: the image URL for the replacement image
   * - MEDIA: the content ID of the replacement content
   * - ERROR: the message of the error
   * - NONE: empty
   */
  val argument: String

  /**
   * Construct a Blackout instance from the given arguments. Valid values are the following:
   * - IMAGE: the image URL for the replacement image
   * - MEDIA: the content ID of the replacement content
   * - NONE: empty
   */
  constructor(argument: String?) {
    // Null and empty both give NONE with an empty argument, so argument is never null.
    if (argument.isNullOrEmpty()) {
      type = Type.NONE
      this.argument = ""
    } else if (argument == MARKER) {
      type = Type.IMAGE
      this.argument = ""
    } else if (argument.startsWith("http")) {
      type = Type.IMAGE
      this.argument = argument
    } else if (!TextUtils.isEmpty(argument)) {
      type = Type.MEDIA
      this.argument = argument
    } else {
      type = Type.NONE
      this.argument = ""
    }
  }

  /**
   * Construct a Blackout instance of type ERROR, which will contain the message of given [Throwable].
   */
  constructor(throwable: Throwable) {
    type = Type.ERROR
    // A throwable without a message gives ERROR with an empty argument.
    argument = throwable.message ?: ""
  }

  /**
   * Equal when type and argument match, so two ERRORs with the same message are equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as Blackout

    if (argument != other.argument) return false
    if (type != other.type) return false

    return true
  }

  override fun hashCode(): Int {
    var result = argument.hashCode()
    result = 31 * result + type.hashCode()
    return result
  }

  override fun toString(): String {
    return "Blackout(type=$type, argument=$argument)"
  }

  companion object {
    const val MARKER = "urn:scte:224:action:blackout"
  }
}
