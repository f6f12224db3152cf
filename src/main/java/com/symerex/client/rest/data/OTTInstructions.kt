/*
 * Wraps an OTTDeeplinks instance, defaulting to an empty one.
 */
package com.symerex.client.rest.data

data class OTTInstructions(
    var instructions: OTTDeeplinks = OTTDeeplinks()
)
