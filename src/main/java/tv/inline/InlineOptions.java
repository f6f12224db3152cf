package tv.inline;

/**
 * How an inline player row loads its content: the provider network the row belongs to (null when
 * the row has none or several) and whether inline playback is turned on for it. Rows build one per
 * selection and hand it to {@link InlineLoaderFactory}; a content request ORs the flag into its
 * own.
 */
public class InlineOptions extends SeriesCallback {

    public InlineOptions(String networkId) {
        super(networkId);
    }
}
