package com.symerex.client.rest

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.symerex.platform.core.dto.ErrorWrapper
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * This class is used to parse http response body and matches it to known format (most likely error responses).
 * There is no known default matching format -- everyone who needs to use this class needs to provide their own
 * format as [matcherList].
 */
class ResponseBodyMatcher(private val matcherList: List<JSONObject>,
                          private val logger: Logger)
{
    private val gson: Gson = Gson()

    private companion object {
        const val DEFAULT_BUFFER_SIZE_BYTES = 2000L

        /** the TAG used only for logging */
        const val TAG = "ResponseBodyMatcher"
    }

    interface Logger {
        fun e(tag: String, message: String)
    }

    private fun matchAgainst(target: JSONObject, matchObject: JSONObject): Boolean {
        var counter: Int = 0
        for (key in matchObject.keys()) {
            val targetValue: String? = target.optString(key)
                    .let { if (it.isNotEmpty()) it else null
                    }
            val regex: Regex? = matchObject.optString(key)
                    .let {
                        if (it.isNotEmpty()) it.toRegex() else null
                    }

            if (targetValue != null &&
                    regex != null &&
                    regex.matches(targetValue)) {
                ++counter
            }
            else {
                // As soon as one field mismatch is detected we can stop early.
                return false
            }
        }

        return counter > 0
    }

    private fun matchAgainstMatcherList(target: JSONObject, matcherList: List<JSONObject>): JSONObject? =
            matcherList.find { matcher -> matchAgainst(target, matcher) }



    /**
     * Gets a [ResponseBody] and tries to parse the whole stream as JSON.
     * @return null in case parsing to JSON failed
     */
    private fun parse(responseBody : ResponseBody): JSONObject? {
        var resultJSON: JSONObject? = null

        try {
            val responseBodyString: String = responseBody.charStream().use { it.readText() }
            resultJSON = JSONObject(responseBodyString)
        }
        catch (_: JSONException) {
            resultJSON = null
        }

        return resultJSON
    }

    /**
     * Match errorWrapper object [errorWrapper] against the list of matchers.
     * @return null in case matching has failed.
     */
    fun match(errorWrapper: ErrorWrapper): JSONObject? {
        val jsonObject = gson.toJsonTree(errorWrapper) as JsonObject
        val parsed = JSONObject(jsonObject.toString())

        return matchAgainstMatcherList(parsed, matcherList)
    }

    /**
     * Match HTTP response [response] against the list of matchers.
     * @return null in case matching has failed.
     */
    fun match(response: Response): JSONObject? {
        val responseContentLength = response.header("Content-Length")
                ?.trim()
                ?.toLongOrNull()
                ?.takeIf { it >= 0 }

        // peek up to the announced content length, or the default buffer size when it is unknown
        val parsed =
                parse(response.peekBody(responseContentLength ?: DEFAULT_BUFFER_SIZE_BYTES))

        if (parsed == null) {
            logger.e(TAG, "cannot parse response body to a JSON object (${response.request.url})")
        }

        return parsed?.let { matchAgainstMatcherList(it, matcherList) }
    }
}
