/*
 * Error callback for DebouncedDataSource's debounced viewport subscription. It casts the value to
 * Throwable and logs its text under VIEWPORT_TAG through the owner's logger; the failed
 * subscription stays ended afterwards.
 */
package com.symerex.client.connect.core.epg;

/**
 * Logs failures of the debounced viewport subject.
 */
public final class ViewportErrorHandler implements io.reactivex.rxjava3.functions.Consumer {

    public final DebouncedDataSource owner;

    public ViewportErrorHandler(DebouncedDataSource owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object throwable) {
        this.owner.log.error(DebouncedDataSource.VIEWPORT_TAG, "Viewport subject failed! " +
                        ((Throwable) throwable).toString());
    }
}
