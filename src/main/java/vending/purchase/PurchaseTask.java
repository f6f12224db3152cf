package vending.purchase;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.functions.Supplier;

import app.dispatch4.DispatchSupplier;

import app.media.ContentLoadTask;

import app.content3.RecentsItem;
import app.content3.SortComparator;

import app.di2.AppComponent;

import app.loading.ContentPresenter;
import app.seasons.SeasonViewModel;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.db.PurchaseDatabase;
import com.symerex.client.vending.error.VendingException;

import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.rxjava3.internal.operators.single.SingleJust;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;

import retrofit2.HttpException;

import app.personalization.PersonalizationModelProxy;

/**
 * Supplier whose value depends on `kind`. Kind 0 refreshes a `PurchaseManager`'s purchases from
 * the server and returns them as a `Single`. Kind 1 turns a list of `ContentData` into sorted
 * recents items for an episode list, also as a `Single`. Any other kind builds, from a
 * `ContentPresenter`'s view model, a `Single` that waits for a load `Completable` and is returned
 * as an `Observable`. Every `Throwable` is rethrown unchanged, checked ones included, so a
 * deferring RxJava operator can deliver it as an error.
 */
public final class PurchaseTask implements Supplier {

    /**
     * 0 means `source` is a `PurchaseManager`, 1 a `List` of `ContentData`, and anything else a
     * `ContentPresenter`.
     */
    public final int kind;
    public final Object source;

    public PurchaseTask(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        try {
            switch (kind) {
                case 0: {
                    PurchaseManager manager = (PurchaseManager) source;
                    Single single;
                    // Without an access token or user id, it emits an empty list and leaves the
                    // database and the manager's fields as they were.
                    if (manager.authController.getAccessToken() != null && manager.userId != null) {
                        PurchaseDatabase database = manager.purchaseDatabase;
                        Logger log = PurchaseManager.log;
                        try {
                            // `blockingSingle` blocks the subscribing thread until the purchased
                            // call emits.
                            PurchasedResponse response = (PurchasedResponse) manager.coreApi.getPurchased(manager.authController.getAccessToken(), manager.userId,
                                    "content", null, null, null).blockingSingle();
                            log.debug("got purchased offers");
                            // The stored content purchases are replaced only when the response and
                            // its `purchase_infos` are non-null; otherwise the existing rows are
                            // read back below.
                            if (response != null && response.purchase_infos != null) {
                                log.debug("remove existing CONTENT purchases from db");
                                database.deleteContentPurchases();
                                database.insertPurchases(response.purchase_infos);
                            }
                        } catch (HttpException e) {
                            log.error("updateContentPurchases: get purchased response failed: " + e.getCause());
                            // HTTP failures surface as a `VendingException` built from the failed
                            // response.
                            throw new VendingException(e.response());
                        } catch (RuntimeException e) {
                            // `blockingSingle` wraps checked exceptions in a `RuntimeException`,
                            // so an `IOException` cause is unwrapped and rethrown as itself. Other
                            // runtime exceptions pass through.
                            if (e.getCause() instanceof IOException) {
                                log.error("updateContentPurchases: get purchased response failed: " + e.getCause());
                                throw (IOException) e.getCause();
                            }
                            throw e;
                        }
                        // The emitted list is read from the database after the write, not taken
                        // from the response.
                        ArrayList purchases = manager.purchaseDatabase.getPurchases();
                        HashMap<String, PurchasedDetails> purchasesByOffer = new HashMap<>();
                        HashSet<String> offerIds = new HashSet<>();
                        HashSet<String> purchasedSkus = new HashSet<>();
                        for (PurchasedData data : (ArrayList<PurchasedData>) purchases) {
                            PurchasedDetails details = new PurchasedDetails();
                            details.purchase = data;
                            String offerId = data.offer_id;
                            // If two rows share an offer id, the later row overwrites the earlier
                            // one.
                            purchasesByOffer.put(offerId, details);
                            offerIds.add(offerId);
                            String status = data.status;
                            // Only active or canceled purchases still grant their SKUs
                            boolean granted = status.equalsIgnoreCase(VendingConstants.PURCHASED_STATUS.ACTIVE.getValue())
                                    || status.equalsIgnoreCase(VendingConstants.PURCHASED_STATUS.CANCELED.getValue());
                            List<String> skuIds = data.sku_ids;
                            // SKUs of purchases in any other status, or with a null or empty SKU
                            // list, are not added.
                            if (granted && StringUtils.isNotEmpty(skuIds)) {
                                purchasedSkus.addAll(skuIds);
                            }
                        }
                        // Both collections are built locally first and assigned together under the
                        // lock.
                        synchronized (manager.lock) {
                            manager.purchasesByOffer = purchasesByOffer;
                            manager.purchasedSkus = purchasedSkus;
                        }
                        single = Single.just(purchases);
                    } else {
                        single = Single.just(Collections.emptyList());
                    }
                    return single;
                }
                case 1: {
                    AppLogger.getInstance().log("x", "Loading recents for episode list");
                    PersonalizationModelProxy personalization = ((AppComponent) AppManager.dependencyProvider.component).getPersonalization();
                    ArrayList recents = new ArrayList<>();
                    for (ContentData contentData : (List<ContentData>) source) {
                        String id = contentData.id;
                        // Content ids with no recents item are skipped, so the result can be
                        // shorter than the input.
                        RecentsItem recentsItem = personalization.delegate.getItem(id);
                        if (recentsItem != null) {
                            recents.add(recentsItem);
                        }
                    }
                    // Items are ordered by `SortComparator` mode 3 before emission.
                    Collections.sort(recents, new SortComparator(3));
                    AppLogger.getInstance().log("x", "Finished loading recents for episode list");
                    return Single.just(recents);
                }
                default: {
                    SeasonViewModel request = ((ContentPresenter) source).daos;
                    request.getClass();
                    ContentLoadTask loadTask = new ContentLoadTask(request, 3);
                    io.reactivex.rxjava3.internal.operators.completable.CompletableDefer completable = new io.reactivex.rxjava3.internal.operators.completable.CompletableDefer(loadTask);
                    DispatchSupplier dispatchSupplier = new DispatchSupplier(request, 3);
                    io.reactivex.rxjava3.internal.operators.single.SingleDefer delayed = new io.reactivex.rxjava3.internal.operators.single.SingleDefer(dispatchSupplier);
                    // `SingleDelayWithCompletable` subscribes to the deferred `DispatchSupplier`
                    // single only after the `ContentLoadTask` completable completes. An error from
                    // the completable skips the single.
                    return new SingleDelayWithCompletable<>(delayed, completable).toObservable();
                }
            }
        } catch (Throwable thrown) {
            // Anything thrown above, including the `VendingException` and `IOException`, leaves
            // `get` unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on get()
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to `T` is erased at runtime, so it cannot fail. The `RuntimeException` return
        // type lets callers write `throw sneakyThrow(...)`.
        throw (T) thrown;
    }
}
