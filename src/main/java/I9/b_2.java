/*
 * Holds one value, set once at construction, in field b.
 */
package I9;

import io.reactivex.rxjava3.core.Observable;

public abstract class b_2 extends Observable {

    public final Object b;

    public b_2(Object value) {
        this.b = value;
    }

}
