package com.symerex.client.connect.core.util;

/**
 * The client config's rules for one network (the "network_restrictions" map, keyed by network id):
 * exclusive_recommendations marks a network whose content is recommended on its own.
 */
public class NetworkConfig {
    public boolean exclusive_recommendations;
}
