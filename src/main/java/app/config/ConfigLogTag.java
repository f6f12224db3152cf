/*
 * Log tag built from two simple class names, giving ClientConfig/ConfigLogTag.
 */
package app.config;

import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

public final class ConfigLogTag {
    public static final String TAG = ClientConfig.class.getSimpleName() + "/" + ConfigLogTag.class.getSimpleName();
}
