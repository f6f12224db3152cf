package com.symerex.visualseek;

import java.util.List;

/**
 * The callback of a page that MobiVisualSeek.loadNextPage asks for on demand: loaded positions go
 * into the model's positions (through pendingPositions and mergePending, as the paged load does);
 * once the page has no request left, the share of the timeline loaded goes to the model's
 * listener as progress (the provider starts the paged load on the first progress). Errors go to
 * the listener too.
 */
public final class NextPageCallback implements ConnectTester.Callback {

    public final MobiVisualSeek seek;

    public NextPageCallback(MobiVisualSeek seek) {
        this.seek = seek;
    }

    @Override
    public void onLoaded(List<Integer> positions) {
        if (!positions.isEmpty()) {
            synchronized (seek.pendingPositions) {
                seek.pendingPositions.addAll(positions);
            }
            seek.mergePending();
        }
        ConnectTester loader = seek.nextPageLoader;
        seekdata.VisualSeekListener listener = seek.callback;
        if (loader != null && loader.pending.isEmpty() && listener != null) {
            int total = seek.mediaTimes.size();
            listener.onProgress(total == 0 ? 1.0f : (float) (seek.positions.size() * 1.0 / total));
        }
    }

    @Override
    public void onError(String error) {
        seekdata.VisualSeekListener listener = seek.callback;
        if (listener != null) {
            listener.onError(error);
        }
    }
}
