/*
 * Stand-in for the Google IMA SDK's com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer (the IMA
 * SDK is an ad service and is not served by the registry). The app's only player (ads.NoOpVideoAdPlayer)
 * plays nothing, and nothing calls a player member.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
