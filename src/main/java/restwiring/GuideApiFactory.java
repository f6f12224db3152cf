package restwiring;

import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;

import javax.inject.Provider;

/** The guide REST service of the given connector. The kind and the module play no part. */
public final class GuideApiFactory implements Provider<GuideAPI> {
    private final Provider<MobiRestConnector> connectorProvider;

    public GuideApiFactory(int kind, Object module, Provider<MobiRestConnector> connectorProvider) {
        this.connectorProvider = connectorProvider;
    }

    @Override
    public GuideAPI get() {
        return connectorProvider.get().getGuideServices();
    }
}
