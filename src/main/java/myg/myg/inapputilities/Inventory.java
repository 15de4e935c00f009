/*
 * Built by IabHelper's inventory query through the package-private add methods, while callers read
 * it by product id. Insertion-ordered maps keep getAllSku in the order the store returned the
 * details.
 */
package myg.myg.inapputilities;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a store query found: the products' details and the purchases the player owns, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    /** The owned purchase of this product, or null. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<SkuDetails> getAllSku() {
        // A new list on each call, so sorting it, for example with SkuDetailsComparator, leaves
        // the inventory unchanged.
        return new ArrayList<>(mSkuMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        // A purchase that covers several products is stored under each of them; a later purchase
        // of the same id replaces the earlier one.
        for (String product : purchase.getProducts()) {
            mPurchaseMap.put(product, purchase);
        }
    }
}
