package vending.purchase;

import com.symerex.client.rest.data.PurchasedData;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Where the purchases of the user come from: the purchase of an offer, the first granted SKU of a
 * list, and a reload of all purchases.
 */
public interface PurchaseService {
    PurchasedDetails getPurchase(String offerId);

    String findPurchasedSku(List<String> skuIds);

    Single<List<PurchasedData>> loadPurchases();
}
