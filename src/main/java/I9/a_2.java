package I9;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Consumer;

public abstract class a_2<T> extends Observable<T> {

    /**
     * Subclasses supply both b() and a(), which takes a consumer of Disposable.
     */
    public abstract void b();

    public abstract void a(Consumer<? super io.reactivex.rxjava3.disposables.Disposable> disposableConsumer);

}
