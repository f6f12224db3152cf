package app.dispatch4;

/**
 * The catch-up source of one batch of guide rows (CatchupSourceHolder), under the name
 * CatchupLoader, CatchupPager and CatchupResultMapper give it: the batch's data supplier and
 * every pager of the batch share it.
 */
public final class CredentialManager extends CatchupSourceHolder {
}
