package app.epg;

/**
 * Keeps two objects that are used together, with the kind of pairing: 5 is a content data source
 * ({@code owner}) with the request it loads ({@code value}), 0 a footer text view with its layout.
 */
public final class ServiceHolder {

    public final int kind;
    public final Object owner;
    public final Object value;

    public ServiceHolder(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    /** The content data source of a kind 5 pairing (its owner). */
    public Object getDataSource() {
        return owner;
    }
}
