package com.symerex.client.rest.data;

import java.util.List;

/**
 * The lineup's networks answer (network.json): the networks asked for, each with its channels.
 */
public class NetworksResponse {
    public List<NetworkData> networks;
}
