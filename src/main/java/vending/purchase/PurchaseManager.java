/*
 * Keeps an in-memory view of the user's purchases: a map from offer id to details, and the set of
 * SKU ids those purchases grant. `loadPurchases` returns a deferred `Single` that runs
 * `PurchaseTask` kind 0. That task refreshes the shared purchase database from the server, then
 * replaces both fields under `lock`. `getPurchase` and `findPurchasedSku` read whichever map and
 * set are current without taking the lock, so they see empty results until a load has finished.
 */
package vending.purchase;

import io.reactivex.rxjava3.core.Single;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.db.PurchaseDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

import app.storage.DatabaseHelper;

public final class PurchaseManager implements PurchaseService {

    /**
     * The logger is named after `VendingManager`, not this class.
     */
    public static final Logger log = org.slf4j.LoggerFactory.getLogger(VendingManager.class);

    public final AuthController authController;
    public final CoreAPI coreApi;
    public final PurchaseDatabase purchaseDatabase;
    /**
     * Replaced as a whole by `PurchaseTask` rather than changed in place.
     */
    public HashSet<String> purchasedSkus = new HashSet<>();
    public HashMap<String, PurchasedDetails> purchasesByOffer = new HashMap<>();

    public final String userId;
    /**
     * Guards the paired replacement of `purchasesByOffer` and `purchasedSkus`.
     */
    public final Object lock = new Object();

    @Override
    public final PurchasedDetails getPurchase(String offerId) {

        return purchasesByOffer.get(offerId);
    }

    @Override
    public final String findPurchasedSku(List<String> list) {
        boolean contains;
        String purchaseId;
        // Returns the first element of the list, in list order, that is a granted SKU, or null
        // when either side is empty or nothing matches. For example, with SKUs {a, c} and the list
        // [b, c, a], it returns "c".
        if (!purchasedSkus.isEmpty() && !StringUtils.isEmpty(list)) {
            Iterator<String> it = list.iterator();

            do {
                if (!it.hasNext()) {
                    return null;
                }

                purchaseId = it.next();
                contains = purchasedSkus.contains(purchaseId);
            } while (!contains);

            return purchaseId;
        } else {
            return null;
        }
    }

    @Override
    public final Single<List<PurchasedData>> loadPurchases() {
        PurchaseTask task = new PurchaseTask(this, 0);
        // `SingleDefer` calls the task once per subscription, so each subscriber triggers its own
        // blocking server fetch and database rewrite.
        return new io.reactivex.rxjava3.internal.operators.single.SingleDefer<>(task);
    }

    public PurchaseManager(AppManager context, CoreAPI coreApi, String userId, AuthController authController) {
        this.coreApi = coreApi;
        // The first manager built creates the process-wide `PurchaseDatabase` (file
        // "symerex_vending.db", schema version 14). Later managers reuse it.
        if (PurchaseDatabase.instance == null) {
            PurchaseDatabase db = new PurchaseDatabase();
            db.databaseHelper = new DatabaseHelper(context, "symerex_vending.db", null, 14);
            PurchaseDatabase.instance = db;
        }
        purchaseDatabase = PurchaseDatabase.instance;
        this.userId = userId;
        this.authController = authController;
    }
}
