/*
 * A mapping function with two behaviours fixed by the constructor. In mode 0 a non-null string
 * passes through. A null input returns the config JSON last saved in the saved_client_config
 * preferences, or null when none is stored or the stored value is empty. In mode 1 a
 * PlaybackSessionModel is mapped to the observable from ThumbnailSource.create.
 */
package app.config;

import io.reactivex.rxjava3.functions.Function;

import app.media.session3.ThumbnailSource;
import app.playback.PlaybackSessionModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.util.StringUtils;

public final class ClientConfigLoader implements Function<Object, Object>
{
    // 0 loads the last saved config, any other value loads through ThumbnailSource.
    public final int mode;
    public final Context context;

    public ClientConfigLoader(ThumbnailSource thumbnailSource, Context context)
    {
        this.mode = 1;
        this.context = context;
    }

    public ClientConfigLoader(Context context)
    {
        this.mode = 0;
        this.context = context;
    }

    @Override
    public Object apply(Object o)
    {
        switch (mode)
        {
            case 0:
            {
                String str = (String)o;
                if (str == null)
                {
                    AppLogger.getInstance().debug(ConfigLogTag.TAG, "Attempting to load last saved config from shared prefs");

                    SharedPreferences sharedPreferences = context.getSharedPreferences("saved_client_config", Context.MODE_PRIVATE);
                    String uXMode = AppManager.dependencies.getProfileManager().getProfileUXMode();
                    // An empty UX mode is normalised to null, so the key falls back to
                    // client_config_raw_json. A mode such as kids reads
                    // client_config_raw_json_kids, the same key rule ClientConfigSaver uses.
                    if (!StringUtils.isNotEmpty(uXMode))
                    {
                        uXMode = null;
                    }
                    String string = sharedPreferences.getString(StringUtils.isNotEmpty(uXMode) ? "client_config_raw_json_" + uXMode : "client_config_raw_json", null);
                    // An empty stored value is returned as null, the same as a missing key.
                    if (!StringUtils.isNotEmpty(string))
                    {
                        string = null;
                    }
                    return string;
                }
                return str;
            }
            default:
                return ThumbnailSource.create(context, (PlaybackSessionModel)o).toObservable();
        }
    }
}
