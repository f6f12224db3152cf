/*
 * A mapping function with two behaviours fixed by the constructor. In mode 0 it serialises a
 * JsonObject with Gson, stores it in the saved_client_config preferences under a key chosen by the
 * profile UX mode, and returns the JSON string, or null for null input. In mode 1 it maps a
 * PlaybackSessionModel to the observable from ThumbnailSource.create.
 */
package app.config;

import io.reactivex.rxjava3.functions.Function;

import app.media.session3.ThumbnailSource;
import app.playback.PlaybackSessionModel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.util.StringUtils;

public final class ClientConfigSaver implements Function<Object, Object>
{
    // 0 saves the config, any other value loads through ThumbnailSource.
    public final int mode;
    public final Context context;

    public ClientConfigSaver(ThumbnailSource thumbnailSource, Context context)
    {
        this.mode = 1;
        this.context = context;
    }

    public ClientConfigSaver(Context context)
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
                String json = null;
                JsonObject jsonObject = (JsonObject)o;
                if (jsonObject != null)
                {
                    Context context = this.context;

                    json = new Gson().toJson(jsonObject);
                    SharedPreferences.Editor edit = context.getSharedPreferences("saved_client_config", Context.MODE_PRIVATE).edit();
                    // clear removes every entry in the file, including configs saved under other
                    // UX modes, so only the newest config remains.
                    edit.clear();
                    String uXMode = AppManager.dependencies.getProfileManager().getProfileUXMode();
                    if (!StringUtils.isNotEmpty(uXMode))
                    {
                        uXMode = null;
                    }
                    // Same key rule as ClientConfigLoader: an empty UX mode gives
                    // client_config_raw_json, and any other mode is appended after an underscore.
                    String str = StringUtils.isNotEmpty(uXMode) ? "client_config_raw_json_" + uXMode : "client_config_raw_json";
                    AppLogger.getInstance().info(ConfigLogTag.TAG, "Saving client config {} to Shared Prefs.", str);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    edit.putString(str, json).apply();
                    AppLogger.getInstance().verbose(ConfigLogTag.TAG, "Client config loaded and converted to JSON.");
                }
                return json;
            }
            default:
                return ThumbnailSource.create(context, (PlaybackSessionModel)o).toObservable();
        }
    }

}
