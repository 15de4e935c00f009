/*
 * A read-only view of a store ProductDetails, created only inside the billing package.
 */
package myg.myg.inapputilities;

import com.android.billingclient.api.ProductDetails;

/**
 * A one-time product as the store lists it: id, title and the price in the player's currency.
 */
public class SkuDetails {
    private final ProductDetails mDetails;

    SkuDetails(ProductDetails details) {
        mDetails = details;
    }

    ProductDetails getProductDetails() {
        return mDetails;
    }

    public String getSku() {
        return mDetails.getProductId();
    }

    public String getTitle() {
        return mDetails.getTitle();
    }

    /** Formatted, e.g. "22.000 ₫". */
    public String getPrice() {
        // The price getters read the one-time offer; IabHelper wraps only products that have one,
        // so these getters do not meet a null offer there.
        return mDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        // Micros are millionths of the currency unit, so 1,990,000 micros is 1.99.
        return mDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return mDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }
}
