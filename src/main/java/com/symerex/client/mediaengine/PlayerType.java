package com.symerex.client.mediaengine;

/**
 * The player engine a media session plays on: ExoPlayer with a DASH or an HLS source.
 */
public enum PlayerType {
    DASH_EXO,
    HLS_EXO
}
