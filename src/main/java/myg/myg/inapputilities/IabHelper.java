/*
 * Wraps a Play BillingClient for one-time products. startSetup connects once and records the
 * store's answer in mSetupResult, which checkReady consults before every inventory query, purchase
 * launch and consume. queryInventoryAsync fills an Inventory with the owned purchases and can also
 * cache each product's ProductDetails, and launchPurchaseFlow can only open products cached that
 * way. The store reports finished flows through onPurchasesUpdated, which checks each purchase's
 * signature against the licence key before handing it to the current purchase listener.
 */
package myg.myg.inapputilities;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myg.myg.utils.SDKDebug;

/**
 * Google Play in-app billing (one-time products) on the Play Billing library. Set up once with the game's product
 * ids; the store's answers come on the main thread. Where there is no store (no Play Store app), setup fails with
 * BILLING_UNAVAILABLE and so does every purchase.
 */
public class IabHelper implements PurchasesUpdatedListener {
    /** A purchase whose signature is not the store's for the game's licence key. */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * The outcome of a purchase flow: a failure with a null purchase, or the purchase the store made.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Built with this object as its purchase listener, so every purchase update the store sends
     * arrives at onPurchasesUpdated.
     */
    private final BillingClient mBillingClient;
    /**
     * Set before connecting, so a second startSetup throws even while the first has not yet been
     * answered.
     */
    private boolean mSetupStarted = false;
    /** Null until the store has answered the setup. */
    private IabResult mSetupResult;
    /**
     * Filled only by the details step of queryInventoryAsync and keyed by product id;
     * launchPurchaseFlow needs an entry here, so a purchase must follow a successful details
     * query.
     */
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private final String mBase64PublicKey;

    /**
     * @param base64PublicKey the game's licence key from the store (base64 X.509 RSA public key): each purchase's
     *                        signature must be the store's for it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mBase64PublicKey = base64PublicKey;
        // enablePendingPurchases lets the store hand back purchases that are not yet paid;
        // onPurchasesUpdated logs those and does not deliver them.
        mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Connects to the store once; a second call throws IllegalStateException.
     */
    public void startSetup(List<String> productIds, final OnIabSetupFinishedListener listener) {
        if (mSetupStarted) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        mSetupStarted = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Every setup answer, success or failure, is kept so that checkReady can return it
                // later; the listener hears it once.
                mSetupResult = new IabResult(billingResult);
                SDKDebug.i("IAB setup: " + mSetupResult);
                listener.onIabSetupFinished(mSetupResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection replaces the setup result with a failure, so checkReady
                // refuses all work from then on; the setup listener is not called again, and
                // nothing in this class reconnects.
                mSetupResult = new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                        "Billing service disconnected.");
            }
        });
    }

    /**
     * The purchases the player owns and, with querySkuDetails, the store's details of the given products.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> productIds,
                                    final QueryInventoryFinishedListener listener) {
        // When not ready, the listener is called at once on the caller's thread with a null
        // inventory.
        IabResult notReady = checkReady();
        if (notReady != null) {
            listener.onQueryInventoryFinished(notReady, null);
            return;
        }
        // One inventory is shared by both store callbacks: purchases go in first, then details.
        final Inventory inventory = new Inventory();
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (purchasesResult, purchases) -> {
            // A failed purchases query ends here with a null inventory, so no details are asked
            // for.
            if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryInventoryFinished(new IabResult(purchasesResult), null);
                return;
            }
            for (Purchase purchase : purchases) {
                inventory.addPurchase(purchase);
            }
            // With no details request or no ids, the purchases alone are reported, together with
            // the purchases query's OK result.
            if (!querySkuDetails || productIds == null || productIds.isEmpty()) {
                listener.onQueryInventoryFinished(new IabResult(purchasesResult), inventory);
                return;
            }
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : productIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
            }
            mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                    (detailsResult, detailsList) -> {
                        // If the details query fails, the inventory still carries the purchases,
                        // but the result reported is that failure.
                        if (detailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails details : detailsList) {
                                // Products without a one-time offer are skipped because the price
                                // getters in SkuDetails read that offer; launchPurchaseFlow then
                                // finds no entry for them.
                                if (details.getOneTimePurchaseOfferDetails() == null) continue;
                                // Cached entries persist across queries and are overwritten by id;
                                // nothing here removes them.
                                mProductDetails.put(details.getProductId(), details);
                                inventory.addSkuDetails(new SkuDetails(details));
                            }
                        }
                        listener.onQueryInventoryFinished(new IabResult(detailsResult), inventory);
                    });
        });
    }

    /**
     * Opens the store's purchase screen for a product the inventory query found. The returned result tells whether
     * it opened; the purchase's outcome then comes to the listener set with setPurchaseListener.
     */
    public IabResult launchPurchaseFlow(Activity activity, String productId) {
        IabResult notReady = checkReady();
        if (notReady != null) {
            return notReady;
        }
        // Only ids cached by an earlier details query are found; for example, calling this before
        // queryInventoryAsync(true, ids, ...) answers ITEM_UNAVAILABLE.
        ProductDetails details = mProductDetails.get(productId);
        if (details == null) {
            return new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "Product not found in the store: " + productId);
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                        .newBuilder().setProductDetails(details).build()))
                .build();
        return new IabResult(mBillingClient.launchBillingFlow(activity, params));
    }

    /**
     * Who hears of the purchases the store makes (null: nobody; the store then refunds what is not consumed).
     */
    public void setPurchaseListener(OnIabPurchaseFinishedListener listener) {
        mPurchaseListener = listener;
    }

    /**
     * The store's report of a purchase flow (or of a pending purchase that completed).
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Read once into a local, so replacing the listener during this call cannot split one
        // update between two listeners.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // With no listener, the update is only logged: its purchases are neither verified nor
        // reported.
        if (listener == null) {
            SDKDebug.w("purchase update with nobody listening: " + billingResult.getResponseCode());
            return;
        }
        IabResult result = new IabResult(billingResult);
        // A success that carries no purchases is turned into ERROR, so the listener never gets OK
        // together with a null purchase.
        if (result.isFailure() || purchases == null || purchases.isEmpty()) {
            listener.onIabPurchaseFinished(result.isFailure() ? result
                    : new IabResult(BillingClient.BillingResponseCode.ERROR, "No purchase in the store's answer."), null);
            return;
        }
        // Each purchase gets its own callback, so one update with two purchases can give two
        // calls: one a verification failure and one a success.
        for (Purchase purchase : purchases) {
            if (!verifyPurchase(purchase)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for " + purchase.getOrderId()), null);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                listener.onIabPurchaseFinished(result, purchase);
            } else {
                // Anything not in the PURCHASED state, such as one whose payment is still pending,
                // is only logged and gets no callback here.
                SDKDebug.i("purchase not paid yet: " + purchase.getOrderId());
            }
        }
    }

    /**
     * Uses up a purchase the account host has taken, so the product can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult notReady = checkReady();
        if (notReady != null) {
            listener.onConsumeFinished(purchase, notReady);
            return;
        }
        // The store finds the purchase by its token; the listener gets back the same Purchase
        // object together with the store's result.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, token) -> listener.onConsumeFinished(purchase, new IabResult(billingResult)));
    }

    /**
     * True when the purchase data is signed (SHA1withRSA) with the private key of the game's licence key.
     */
    private boolean verifyPurchase(Purchase purchase) {
        try {
            // The key is decoded and parsed on every call; a malformed key throws and lands in the
            // catch, so every purchase then fails verification.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signature covers the exact original JSON bytes, so that text must be checked as
            // the store sent it, without rebuilding it.
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            SDKDebug.w("purchase signature not verified: " + e);
            return false;
        }
    }

    /**
     * Null when the store is connected, else why not.
     */
    private IabResult checkReady() {
        // Order matters: first no setup answer yet, then a failed or disconnected setup result,
        // returned as it is, then the client's own isReady state.
        if (mSetupResult == null) {
            return new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "IAB helper is not set up.");
        }
        if (mSetupResult.isFailure()) {
            return mSetupResult;
        }
        if (!mBillingClient.isReady()) {
            return new IabResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected.");
        }
        return null;
    }
}
