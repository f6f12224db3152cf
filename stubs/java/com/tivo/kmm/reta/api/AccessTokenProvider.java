// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// what gives the publisher its bearer token.
package com.tivo.kmm.reta.api;

public interface AccessTokenProvider {
    String getAccessToken();
}
