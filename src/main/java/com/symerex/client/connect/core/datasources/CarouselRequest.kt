package com.symerex.client.connect.core.datasources

import app.search.RecordingOptions

class CarouselRequest : RecordingOptions() {
  /**
   * Starts as an empty string, but may be set to null.
   */
  @JvmField
  var searchText: String? = ""

  /** The request's query params ([params]: offset, length and defaults), as the carousel load sends them. */
  val options: HashMap<String, String>
    get() = params
}
