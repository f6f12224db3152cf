/*
 * Builds offer summaries from a backend answer: the requested offer ids are gathered once into a
 * set, each element of "offers" is parsed into OfferData, and only the requested ones are wrapped,
 * in the backend's order.
 */
package com.symerex.client.connect.core.models

import app.offers.OfferSummary
import app.offers.RawOffer
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.symerex.client.rest.data.OfferData
import io.reactivex.rxjava3.functions.Function
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Turns the offer backend's answer ({"offers": [...]}) into the offers that were asked for, each
 * with the date format of their availability dates.
 */
internal class OfferDetailsMapper(private val requested: List<RawOffer>) : Function<JsonObject, List<OfferSummary>> {
    override fun apply(details: JsonObject): List<OfferSummary> {
        val ids = requested.map { it.offerId }.toSet()
        // A missing "offers" array gives an empty list instead of an error.
        val offers = details.getAsJsonArray("offers") ?: return emptyList()
        return offers.map { gson.fromJson(it, OfferData::class.java) }
            .filter { it.offer_id in ids }
            .map { data ->
                OfferSummary().apply {
                    offer = data
                    // Each summary gets a new formatter, so no SimpleDateFormat instance is shared
                    // between summaries.
                    dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                }
            }
    }

    private companion object {
        val gson = Gson()
    }
}
