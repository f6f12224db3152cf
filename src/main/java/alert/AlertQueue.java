package alert;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import app.events.dispatch.EventQueue;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class AlertQueue {

    public static AlertQueue INSTANCE;

    public EventQueue<AlertDialogBase> subject;

    /**
     * Built lazily: a PublishSubject delivers alerts to a subscriber, and a pending queue holds
     * alerts posted before one exists.
     */
    public static AlertQueue getInstance() {
        if (INSTANCE == null) {
            AlertQueue alertQueue = new AlertQueue();
            EventQueue eventQueue = new EventQueue();
            PublishSubject publishSubject = PublishSubject.create();
            eventQueue.subject = publishSubject;
            ConcurrentLinkedQueue concurrentLinkedQueue = new ConcurrentLinkedQueue();
            eventQueue.pending = concurrentLinkedQueue;
            alertQueue.subject = eventQueue;
            INSTANCE = alertQueue;
        }
        return INSTANCE;
    }

    public final void subscribe2(Observer<? super AlertDialogBase> subscriber) {
        Scheduler mainThread = AndroidSchedulers.mainThread();
        EventQueue<AlertDialogBase> q = this.subject;
        PublishSubject<AlertDialogBase> subject = q.subject;
        // Subscribes only while nobody is subscribed. The pending queue is drained only if the
        // subscription took.
        if (!subject.hasObservers()) {
            subject.observeOn(mainThread).subscribe(subscriber);
            if (subject.hasObservers()) {
                // Replay items queued before anyone was subscribed
                while (true) {
                    // Draining stops when poll returns null, which means the queue is empty.
                    Object item = q.pending.poll();
                    if (item == null) {
                        return;
                    }
                    // During the drain, a Deferrable item is emitted only if isDeferrable()
                    // returns true, and the rest are dropped. Other items are always emitted.
                    // Delivery happens on the main thread through observeOn.
                    if (item instanceof EventQueue.Deferrable) {
                        boolean b = ((EventQueue.Deferrable) item).isDeferrable();
                        if (b) {
                            ((PublishSubject) subject).onNext(item);
                        }
                    } else {
                        ((PublishSubject) subject).onNext(item);
                    }
                }
            }
        }
    }

    /** The same as subscribe2, under the name the VID selection screen calls it by. */
    public final void subscribe(Observer<? super AlertDialogBase> subscriber) {
        subscribe2(subscriber);
    }

    /** Told of an alert as it is queued: its source, its message and whether it is an OTC alert. */
    public interface Listener {

        void onAlertQueued(int alertSrc, String alertMsg, boolean isOtcAlert);
    }
}
