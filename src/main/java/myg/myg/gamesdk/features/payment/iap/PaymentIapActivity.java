/*
 * Shows the store products listed in the server config, starts the store purchase for a tapped row
 * and passes on the outcome. While open, the screen registers its listener on the SDK's shared
 * IabHelper. A successful purchase goes through report to GameServices.doReportIapPurchase, and
 * that answer decides whether the purchase is consumed. fail, close and the success path each tell
 * the SDK's PaymentFinished once, if one is set, and then finish the screen.
 */
package myg.myg.gamesdk.features.payment.iap;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import myg.myg.R;
import myg.myg.gamesdk.MYGMobileSdk;
import myg.myg.gamesdk.callback.PaymentFinished;
import myg.myg.gamesdk.common.BaseActivity;
import myg.myg.gamesdk.entities.IapProductCache;
import myg.myg.gamesdk.result.SdkResult;
import myg.myg.gamesdk.services.GameServices;
import myg.myg.inapputilities.IabHelper;
import myg.myg.inapputilities.IabResult;
import myg.myg.inapputilities.SkuDetails;
import myg.myg.network.entities.graph.PaymentResult;
import myg.myg.network.entities.mobile.IAPProduct;
import myg.myg.network.entities.mobile.ServerConfig;
import myg.myg.network.rest.graph.IGraphService;
import myg.myg.utils.SDKDebug;

/**
 * The game's store products (server config), with the store's prices when it answered. A purchase the store
 * makes is reported to the account host, then PaymentFinished hears one outcome and the screen closes:
 * onInAppPurchaseSuccess, onFailure (billing unavailable included) or onClose.
 */
public class PaymentIapActivity extends BaseActivity {
    /**
     * Filled once in onCreate and handed to the adapter itself, so list positions index this list
     * directly; findProduct also searches it when a purchase is reported.
     */
    private final List<IAPProduct> mProducts = new ArrayList<>();
    /**
     * The SDK-wide billing helper, null when billing was never set up; every use checks for null.
     */
    private IabHelper mIabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.disableCloseDialog();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vn_myg_activity_payment_iap);

        ((TextView) findViewById(R.id.text_view_title_header_regular)).setText(R.string.myg_title_pay_inapp);
        findViewById(R.id.image_view_close).setOnClickListener(v -> close());

        ServerConfig config = MYGMobileSdk.getInstance().getServerConfig();
        // A config without an IAP section or product list leaves the list empty rather than
        // failing.
        if (config != null && config.getIap() != null && config.getIap().getListproductId() != null) {
            mProducts.addAll(config.getIap().getListproductId());
        }
        ListView listView = findViewById(R.id.list_view_iap);
        listView.setAdapter(new ArrayAdapter<IAPProduct>(this, R.layout.vn_myg_item_iap_product, mProducts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one and inflates only when there
                // is none.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.vn_myg_item_iap_product, parent, false);
                IAPProduct product = getItem(position);
                // Uses the store's localised price when its SKU details were loaded, otherwise the
                // price text from the server config.
                SkuDetails sku = findSku(product.getProductIdStore());
                ((TextView) row.findViewById(R.id.text_view_iap_title)).setText(product.getProductName());
                ((TextView) row.findViewById(R.id.text_view_iap_price)).setText(sku != null ? sku.getPrice() : product.getPrice());
                return row;
            }
        });
        // A position maps straight into mProducts because the adapter wraps that same list.
        listView.setOnItemClickListener((parent, view, position, id) -> buy(mProducts.get(position)));

        mIabHelper = MYGMobileSdk.getIabHelper();
        if (mIabHelper != null) {
            // The helper holds one purchase listener, and this screen takes it over while open;
            // onPurchaseFinished is already set here because field initialisers run before
            // onCreate.
            mIabHelper.setPurchaseListener(onPurchaseFinished);
        }
    }

    @Override
    protected void onDestroy() {
        if (mIabHelper != null) {
            // Cleared so that a purchase result arriving later is not delivered to a destroyed
            // screen.
            mIabHelper.setPurchaseListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void buy(IAPProduct product) {
        if (mIabHelper == null) {
            // Without a helper a tap cannot buy, so fail reports BILLING_UNAVAILABLE and closes
            // the screen.
            fail(new SdkResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "In-app billing is not set up."));
            return;
        }
        IabResult result = mIabHelper.launchPurchaseFlow(this, product.getProductIdStore());
        // Only a failure to start ends here; the purchase result itself arrives later through
        // onPurchaseFinished.
        if (result.isFailure()) {
            fail(new SdkResult(result.getResponse(), result.getMessage()));
        }
    }

    private final IabHelper.OnIabPurchaseFinishedListener onPurchaseFinished = (result, purchase) -> {
        // A failed or cancelled store purchase ends the screen with the store's response code and
        // message.
        if (result.isFailure()) {
            fail(new SdkResult(result.getResponse(), result.getMessage()));
            return;
        }
        report(purchase);
    };

    /**
     * The account host takes the purchase, then it is consumed; a report lost in transport is kept by
     * GameServices for resending, so the purchase is consumed too. A purchase the host refuses stays unconsumed.
     */
    private void report(final Purchase purchase) {
        showProgress();
        // Only the first product of the purchase is looked up and reported.
        String productId = purchase.getProducts().get(0);
        IAPProduct product = findProduct(productId);
        SkuDetails sku = findSku(productId);
        // Falls back to the raw product id as the packet name when the config does not list the
        // product.
        String packetName = product != null ? product.getProductName() : productId;
        // Micros become a plain decimal string: 25000000000 micros is 25000.000000 at scale 6,
        // stripped to 2.5E+4 and printed as "25000"; 990000 gives "0.99". Without SKU details the
        // config price is sent, or null when the product is unknown.
        String amount = sku != null ? BigDecimal.valueOf(sku.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString()
                : product != null ? product.getPrice() : null;
        // The currency is only known from the store; when the config price is used instead, it is
        // sent without one.
        String currency = sku != null ? sku.getPriceCurrencyCode() : null;
        GameServices.getInstance().doReportIapPurchase(purchase, packetName, amount, currency,
                new IGraphService.IBuyItemIAPCallback() {
                    @Override
                    public void onSuccess(PaymentResult result) {
                        // Consumption starts before the game hears of success and is not awaited;
                        // its outcome is only logged.
                        consume(purchase);
                        hideProgress();
                        PaymentFinished paymentFinished = MYGMobileSdk.getInstance().getPaymentFinished();
                        if (paymentFinished != null) {
                            paymentFinished.onInAppPurchaseSuccess(result.get_data());
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message, IapProductCache productCache) {
                        // This failure comes with a kept report, which GameServices saves before
                        // calling back, so consuming here does not lose the purchase record.
                        consume(purchase);
                        fail(new SdkResult(code, message));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Nothing was kept in this case, so the purchase is left unconsumed and
                        // stays owned in the store.
                        fail(new SdkResult(code, message));
                    }
                });
    }

    private void consume(Purchase purchase) {
        if (mIabHelper != null) {
            // A failed consume is only logged, and the item stays owned.
            mIabHelper.consumeAsync(purchase, (p, result) -> SDKDebug.i("consume " + p.getOrderId() + ": " + result));
        }
    }

    private void fail(SdkResult result) {
        hideProgress();
        PaymentFinished paymentFinished = MYGMobileSdk.getInstance().getPaymentFinished();
        if (paymentFinished != null) {
            paymentFinished.onFailure(result);
        }
        // fail, close and the success path all end in finish, so each screen reports one outcome.
        finish();
    }

    private void close() {
        PaymentFinished paymentFinished = MYGMobileSdk.getInstance().getPaymentFinished();
        if (paymentFinished != null) {
            paymentFinished.onClose();
        }
        finish();
    }

    private IAPProduct findProduct(String productId) {
        for (IAPProduct product : mProducts) {
            // productId comes from the purchase and is not null; a config product without a store
            // id never matches.
            if (productId.equals(product.getProductIdStore())) return product;
        }
        return null;
    }

    private static SkuDetails findSku(String productId) {
        // Reads the SDK's loaded SKU list, so until the store answers this returns null and
        // callers fall back to config values; the first matching SKU wins.
        for (SkuDetails sku : MYGMobileSdk.getListSku()) {
            if (sku.getSku().equals(productId)) return sku;
        }
        return null;
    }
}
