/*
 * The guide content view's contract; it adds nothing to EpgViewContract.
 */
package com.symerex.client.connect.core.epg;

public interface EpgContentPort extends EpgViewContract {
}
