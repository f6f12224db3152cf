package app.tiles;

/**
 * What a service tile opens: the service's display name, its reference id, the offers that give
 * access to it and the screen configuration of its details screen (empty for the default one).
 */
public class TileConfig {
    public String name;
    public String refId;
    public String[] offerIds;
    public String screenConfiguration;

    public TileConfig(String name, String refId, String[] offerIds, String screenConfiguration) {
        this.name = name;
        this.refId = refId;
        this.offerIds = offerIds;
        this.screenConfiguration = screenConfiguration;
    }

    /** The offers (packages) that give access to the service: {@link #offerIds}. */
    public java.util.List<String> getPackageIds() {
        return java.util.Arrays.asList(offerIds);
    }
}
