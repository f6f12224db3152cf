package com.symerex.client.connect.core.operator.data

import androidx.annotation.Keep

/**
 * The operator's analytics (RETA) settings from its reta_config.json among the chameleon assets:
 * the Pub/Sub topic the events go to, which replaces the build's pubsub_topic_id.
 */
@Keep
class OperatorRetaConfig {
  var pubsub_topic_id: String = ""
}
