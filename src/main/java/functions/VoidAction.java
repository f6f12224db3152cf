package functions;

import rx.functions.Action0;

/**
 * An RxJava 1 action with no argument and no result (MobiVisualSeek releases its next page
 * request through one when a delay ends).
 */
public interface VoidAction extends Action0 {
}
