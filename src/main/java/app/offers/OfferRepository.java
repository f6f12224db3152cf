/*
 * Holds a CoreAPI client plus a lock object, a raw cache map and a set of pending SKUs. The
 * constructor sets only the API, so pendingSkus starts null and cache starts empty.
 */
package app.offers;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.vending.VendingManager;

import java.util.HashMap;
import java.util.HashSet;

import org.slf4j.Logger;

public final class OfferRepository {

  public final CoreAPI api;
  public HashSet pendingSkus;
  public static final Logger LOG = org.slf4j.LoggerFactory.getLogger(VendingManager.class);
  public final Object lock = new Object();
  public HashMap cache = new HashMap<>();
  
  public OfferRepository(CoreAPI api) {
    this.api = api;
  }
}
