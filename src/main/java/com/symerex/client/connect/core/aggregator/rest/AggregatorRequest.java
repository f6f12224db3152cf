package com.symerex.client.connect.core.aggregator.rest;

import com.symerex.client.connect.core.Constants;

/**
 * What an aggregator list asks for (AggregatorDataSource's request): the whole featured screen,
 * one tile by its id, or the tiles with a given name; the identifier is the tile id or tile name.
 */
public final class AggregatorRequest {

    private final Constants.AggregatorRequestType requestType;
    private final String tileIdentifier;

    public AggregatorRequest(Constants.AggregatorRequestType requestType, String tileIdentifier) {
        this.requestType = requestType;
        this.tileIdentifier = tileIdentifier;
    }

    public Constants.AggregatorRequestType getRequestType() {
        return requestType;
    }

    public String getTileIdentifier() {
        return tileIdentifier;
    }
}
