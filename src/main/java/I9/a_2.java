package I9;

import A9.u;

import D9.g_2;

public abstract class a_2<T> extends u<T> {

    /**
     * Subclasses supply both b() and a(), which takes a consumer of B9.b_2.
     */
    public abstract void b();

    public abstract void a(g_2<? super B9.b_2> disposableConsumer);

}
