package com.amazonaws.mobileconnectors.iot;

/**
 * Stand-in for the AWS IoT Android SDK's MQTT connection status callback (aws-android-sdk-iot is
 * not served here). Only the connected status that the app's push client checks is kept.
 */
public interface AWSIotMqttClientStatusCallback {

    /** The state of the MQTT connection. */
    enum AWSIotMqttClientStatus {
        Connected
    }
}
