package tv.inline;

/**
 * How an inline player row loads its content: the provider network the row belongs to (null when
 * the row has none or several) and whether inline playback is turned on for it. The inline
 * presenter builds one per selection (buildSelection) and InlineLoaderFactory hands it to the
 * content it loads; InlineOptions is the same under the name the rows build it by.
 */
public class SeriesCallback {

    public String networkId;

    public boolean enabled;

    public SeriesCallback(String networkId) {
        this.networkId = networkId;
    }
}
