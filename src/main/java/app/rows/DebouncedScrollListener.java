/*
 * Pushes every scroll-state change into a subject and forwards only the last value once 150 ms
 * pass with no further change. For example, states 1, 2, 0 arriving within 100 ms yield a single
 * 0, sent 150 ms after the last one.
 */
package app.rows;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.mobile.login.CallbackDispatcher;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public abstract class DebouncedScrollListener extends RecyclerView.OnScrollListener {
    public final PublishSubject<Integer> scrollSubject = PublishSubject.create();
    public int lastPosition = -1;

    public DebouncedScrollListener() {
        // debounce without a scheduler argument emits on RxJava's computation scheduler, not the
        // main thread.
        scrollSubject.debounce(150L, TimeUnit.MILLISECONDS).subscribe(new CallbackDispatcher(this, 11));
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Integer value = newState;
        scrollSubject.onNext(value);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

    /**
     * Subclasses implement this to react once scrolling has settled.
     */
    public abstract void onDebouncedScroll(int position);
}
