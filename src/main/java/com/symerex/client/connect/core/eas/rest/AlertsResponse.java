package com.symerex.client.connect.core.eas.rest;

import java.util.List;

/**
 * The alerts service's answer: the alerts in force now, newest last, and their count.
 */
public class AlertsResponse {

    public int total;
    public List<Alert> alerts;
}
