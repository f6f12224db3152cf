/*
 * Builds the blackout-policy request for one timer tick. It reads the call sign from the EPG
 * channel's extended metadata, the player's current time in milliseconds, and the zip code and
 * device type from the API, then logs them. It returns an Observable that queries the service on
 * the io scheduler, maps the response, substitutes a value on error and runs a side step for each
 * item. If the channel is null or has no call sign, it returns an error Observable instead.
 */
package com.symerex.client.connect.core.media.blackout

import com.symerex.client.connect.core.datasources.ExtendedMetadataUtils

import formatting.describeChannel

import liveplayer.LivePlayer

import rx.Observable
import rx.schedulers.Schedulers

import timing.PlayerTime

internal class BlackoutRequest(private val controller: BlackoutController) : (Long) -> Any {

    override fun invoke(it: Long): Any {
        val channel = controller.epgChannel
        if (channel != null) {
            val extendedMetaData = channel.extendedMetaData

            val callSign = ExtendedMetadataUtils.getValue("em_call_sign_ssi", extendedMetaData)
            if (!callSign.isNullOrEmpty()) {
                val player = (controller.playerBinding as LivePlayer.PositionSource).`this$0`
                // Seconds become milliseconds here, for example 90 s gives 90000 ms;
                // formatTimestamp then formats this value for the service.
                val timestamp: Long = PlayerTime.currentTimeSeconds(player) * 1000
                val api = controller.blackoutApi
                val requestCallSign = ExtendedMetadataUtils.getValue("em_call_sign_ssi", extendedMetaData)
                val zipCode = api.zipCodeProvider.getZipCode()
                val deviceType = api.deviceType
                api.logger.log(
                    "BlackoutAPI",
                    "Requesting blackouts via Live API. Timestamp in ms: $timestamp, channel: ${describeChannel(channel)}, zip code: $zipCode, device type: $deviceType"
                )
                return api.service.getBlackoutPolicies(requestCallSign, api.formatTimestamp(timestamp), zipCode, deviceType)
                    .subscribeOn(Schedulers.io())
                    .map(`BlackoutAPI$getBlackouts$1`(channel, api))
                    .onErrorReturn(`BlackoutAPI$getBlackouts$2`(api))
                    .doOnNext(`BlackoutAPI$getBlackouts$3`(channel, api))
            }
        }
        // Both paths return an Observable, even though the declared type is Any.
        return Observable.error<Any>(Exception("Blackout: Call Sign is null!"))
    }
}
