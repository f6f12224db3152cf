// Stand-in for the maker's RETA credentials provider (its Pub/Sub project and access token), not
// served by Maven Central: the project is the app's own package, the events are published to the
// app's backend (its rest_base_url setting, where the stand-in server answers Pub/Sub's publish call)
// and no token is needed there.
package credentials;

import android.content.Context;

import app.log.RetaLogger;

import com.tivo.kmm.reta.api.AccessTokenProvider;

import java.util.HashMap;
import java.util.Map;

public final class ProjectIdProvider implements AccessTokenProvider {

    private final Context context;
    private Map<String, String> projectInfo;

    public ProjectIdProvider(Context context, RetaLogger logger) {
        this.context = context;
    }

    /** The project's details ("project_id"); null until refreshProjectInfo has run. */
    public Map<String, String> getProjectInfo() {
        return projectInfo;
    }

    public void refreshProjectInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("project_id", context.getPackageName());
        projectInfo = info;
    }

    @Override
    public String getAccessToken() {
        return "";
    }

    @Override
    public String getPublishBaseUrl() {
        com.symerex.client.rest.MobiRestSettings backend = com.symerex.client.rest.MobiRestSettings.fromPreferences(context, "");
        return backend.getProtocol() + "://" + backend.getHost() + ":" + backend.getPort() + "/";
    }
}
