package com.symerex.client.connect.core.datasources

import app.search.RecordingOptions

class CarouselRequest : RecordingOptions() {
  /**
   * Starts as an empty string, but may be set to null.
   */
  @JvmField
  var searchText: String? = ""
}
