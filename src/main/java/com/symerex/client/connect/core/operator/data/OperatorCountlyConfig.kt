/*
 * Holds an analytics app key and host URL; it is valid only when both have text.
 */
package com.symerex.client.connect.core.operator.data

import androidx.annotation.Keep
import com.symerex.client.util.StringUtils

@Keep
class OperatorCountlyConfig {
  var app_key: String = ""
  var host_url: String = ""

  val isValid: Boolean
    get() = StringUtils.hasText(app_key) && StringUtils.hasText(host_url)
}
