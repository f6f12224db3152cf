/*
 * Log tag built from two simple class names, giving ClientConfig/ConfigTag.
 */
package app.config;

import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

public final class ConfigTag {
    public static final String TAG = (ClientConfig.class.getSimpleName() + "/" + ConfigTag.class.getSimpleName());
}
