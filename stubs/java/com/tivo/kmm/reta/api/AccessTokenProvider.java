// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// what gives the publisher its bearer token, and where Pub/Sub is.
package com.tivo.kmm.reta.api;

public interface AccessTokenProvider {
    String getAccessToken();

    /** The base URL of the Pub/Sub service that the events are published to. */
    default String getPublishBaseUrl() {
        return "https://pubsub.googleapis.com/";
    }
}
