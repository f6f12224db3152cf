package com.dalvivel.clientsideadtracking.tracking.model

/**
 * One verification entry of an ad ("adVerifications"): the verification [vendor], its script's [url]
 * (javaScriptResource.uri) and the [parameters] the script is given. Its only user is [Ad].
 */
class AdVerification(val vendor: String, val url: String, val parameters: String)
