package com.symerex.client.rest.data.remotelogging;

/** The answer of the remote logging config call: what this device should log remotely. */
public class RemoteLoggingConfigResponse {
    public RemoteLoggingConfigData remote_log_config;
}
