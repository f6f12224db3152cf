package seekdata;

/**
 * The settings a visual seek model was made for, named by the model's source key (its thumbnail
 * URL).
 */
public final class SeekConfig {

    public final String name;

    public SeekConfig(String name) {
        this.name = name;
    }
}
