package I9;

import A9.u;

public abstract class b_2 extends u {

    public final Object b;

    /**
     * The value is fixed at construction. Nothing here rejects null.
     */
    public b_2(Object value) {
        this.b = value;
    }

}
